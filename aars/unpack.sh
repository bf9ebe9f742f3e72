#!/usr/bin/env bash
# Unpacks each AAR that copy-dependencies left in target/aar: its classes into target/classes, its
# res/ and manifest into target/aar/<name>/ for aapt. $1 is the class path that holds the jetifier.
set -euo pipefail
cd "$(dirname "$0")/target"
for aar in aar/*.aar; do
  name=$(basename "$aar" .aar)
  case "$name" in appintro-*)
    java -cp "$1" ../Jetify.java "$aar" "aar/$name.jetified"
    aar="aar/$name.jetified" ;;
  esac
  rm -rf "aar/$name" && mkdir -p "aar/$name" && unzip -q -o "$aar" -d "aar/$name"
  if [ -f "aar/$name/classes.jar" ]; then unzip -q -o "aar/$name/classes.jar" -d classes; fi
  # Written for aapt2; Debian's aapt1 takes these forms instead.
  if [ -d "aar/$name/res" ]; then
    find "aar/$name/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "aar/$name/res" -name '*.xml' -path '*/layout*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
  fi
done
