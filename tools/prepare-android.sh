#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes, resources for aapt),
# then runs Debian's aapt to make the R classes and the resource file that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar $T/generated-sources/r
res_args=()
pkgs=(com.jk.ad com.tencent.qcloud.tim.uikit com.velleria.zebra.trade)
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # The support library's resources are the same as androidx 1.0.0's, which aapt reads:
    # only its R classes are made, from those.
    case $name in com.android.support.*) ;; *) res_args+=(-S "$dir/res") ;; esac
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
main_res=()
[ -d src/main/res ] && main_res=(-S src/main/res)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${main_res[@]}" "${res_args[@]}" "${assets[@]}" \
  -I "$FW" -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$extra"
# The stand-in for the ad pixel native library (stubs/native), for the JVM that runs the tests.
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p $T/native
gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o $T/native/libpixel.so stubs/native/pixel.c
