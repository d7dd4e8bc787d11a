#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in an app module's generate-sources phase:
# unpack the AAR dependencies (their jars into the class output, their res for aapt), compile the
# resources with Debian's aapt into R.java and the resource APK, and point Robolectric at them.
set -euo pipefail
module=$1
target=$module/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aars" "$target/generated-sources/r"
mkdir -p "$target/aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=(-S "$module/src/main/res")
packages=()
unpack() { # $1 = aar file, $2 = class output; prints the folder it was unpacked into
  local dir=$target/aars/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'; done
  echo "$dir"
}
IFS=: read -r -a main_aars <<< "$(cat "$target/aars.txt")"
IFS=: read -r -a all_aars <<< "$(cat "$target/test-aars.txt")"
for aar in "${main_aars[@]}"; do
  [ -n "$aar" ] || continue
  dir=$(unpack "$aar" "$target/classes")
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [[ " ${packages[*]} " == *" $package "* ]] || packages+=("$package")
  fi
done
for aar in "${all_aars[@]}"; do
  [ -n "$aar" ] || continue
  [[ ":$(cat "$target/aars.txt"):" == *":$aar:"* ]] || unpack "$aar" "$target/test-classes" > /dev/null
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$module/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

app_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$module/src/main/AndroidManifest.xml" | head -n 1)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$module/src/main/AndroidManifest.xml
android_custom_package=$app_package
PROPS
