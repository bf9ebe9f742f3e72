#!/usr/bin/env bash
# Runs Debian's aapt on the app's resources and the unpacked AARs' (unpack.sh): R for the app, its chart
# library and every library package, and target/resources.ap_ for Robolectric. $1 is framework-res.apk.
set -euo pipefail
cd "$(dirname "$0")/.."
res=() packages=com.draviria.lib
for dir in aars/target/aar/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$1" \
  -S src/main/res "${res[@]}" --extra-packages "$packages" -J target/generated-sources/r -F target/resources.ap_
