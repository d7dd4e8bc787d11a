package vn.quavanor.thuycanhvantoan

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.quavanor.thuycanhvantoan.activity.LoginActivity
import vn.quavanor.thuycanhvantoan.activity.MainActivity

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Test
    fun startShowsLoginAndLoginOpensMain() {
        val login = AppHost.launch()
        assertEquals(LoginActivity::class.java, login.javaClass)
        val main = AppHost.login(login)
        assertEquals(MainActivity::class.java, main.javaClass)
    }
}
