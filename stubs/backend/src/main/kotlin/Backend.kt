package backend
fun main() {}
