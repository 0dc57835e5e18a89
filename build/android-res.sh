#!/bin/sh
# Usage: android-res.sh <basedir> <targetdir> <java.home> <app-package>
# 1. unpacks every AAR copied to <target>/aar-files into <target>/aar/<name>/
# 2. extracts each AAR's classes.jar (+ libs/*.jar) into <target>/classes (compile + test classpath)
# 3. runs Debian aapt v1: R.java for the app and every AAR package, plus the resources apk
set -eu
BASE=$1; T=$2; JH=$3; PKG=$4
JAR="$JH/bin/jar"; [ -x "$JAR" ] || JAR=jar
AAPT=${AAPT:-/usr/bin/aapt}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN="$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$GEN"
RES_ARGS="-S $BASE/src/main/res"
EXTRA=""
for f in "$T"/aar-files/*.aar; do
  [ -e "$f" ] || continue
  n=$(basename "$f" .aar)
  d="$T/aar/$n"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && "$JAR" xf "$f")
    # aapt v1 does not know aapt2's <id name="x"/> shorthand
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$T/classes" && "$JAR" xf "$j" && rm -rf META-INF/MANIFEST.MF)
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS="$RES_ARGS -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && EXTRA="${EXTRA:+$EXTRA:}$p"
  fi
done
ASSETS=""
[ -d "$BASE/src/main/assets" ] && ASSETS="-A $BASE/src/main/assets"
"$AAPT" package -f -m --auto-add-overlay ${EXTRA:+--extra-packages $EXTRA} \
  -J "$GEN" -M "$BASE/src/main/AndroidManifest.xml" $RES_ARGS $ASSETS \
  -I "$FW" -F "$T/resources.ap_"
