#!/usr/bin/env bash
# Android part of the build: puts the classes of every AAR on the class path (target/classes,
# test AARs in target/test-classes), makes R with Debian's aapt and tells Robolectric where
# the compiled resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-x"
unpack() { # aar-dir classes-dir [aar-dir whose AARs are skipped]
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    [ -n "${3:-}" ] && [ -e "$3/$(basename "$aar")" ] && continue
    x="$T/aar-x/$(basename "$aar" .aar)"
    if [ ! -d "$x" ]; then
      mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    fi
    for jar in "$x/classes.jar" "$x"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -x 'META-INF/*' -d "$2" >/dev/null 2>&1 || [ $? -eq 11 ] # 11: only META-INF inside
    done
  done
  return 0
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes" "$T/aar"
RES=(-S src/main/res)
PKGS=com.belvalin.android.base_module
for aar in "$T"/aar/*.aar; do
  x="$T/aar-x/$(basename "$aar" .aar)"
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    RES+=(-S "$x/res")
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$PKGS" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.belvalin.android.healthcity_wonders
PROPS
