#!/usr/bin/env bash
# Maven can't unpack an .aar: this unzips each aar's classes (test-only aars into test-classes) and
# runs Debian's aapt over src/main/res and every aar's res/, writing R for the app and the libraries
# and the resource table (resources.ap_) that Robolectric loads. Argument: the build directory.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")" && pwd)
X="$T/aar/x"
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$X"
S=() P=()
for aar in "$T"/aar/test/*.aar; do
  n=$(basename "$aar" .aar) d="$X/$n"
  dest="$T/test-classes"; main=0
  if [ -f "$T/aar/main/$n.aar" ]; then dest="$T/classes"; main=1; fi
  if [ ! -d "$d" ]; then
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest" -x 'META-INF/MANIFEST.MF'; done
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' -e '/<attr name="android:lStar"\s*\/>/d' {} +
    fi
  fi
  [ $main = 1 ] || continue
  P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  [ -d "$d/res" ] && S+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M "$B/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$B/src/main/res" "${S[@]}" \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
