#!/usr/bin/env bash
# Turns the AARs copied to <target>/aars into what a plain JVM build can use: their classes (and bundled jars) into
# <target>/classes, a copy of each res/ that Debian's aapt v1 accepts into <target>/res/<name>, and the package names
# of the archives with resources into <target>/packages.txt.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/res"
: > "$target/packages.txt"
for file in "$target"/aars/*.aar; do
  name=$(basename "$file" .aar) aar=$target/aars/$(basename "$file" .aar)
  rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd "$target/classes" && jar xf "$jar"); fi
  done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    rm -rf "$target/res/$name" && cp -r "$aar/res" "$target/res/$name"
    find "$target/res/$name" -name '*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e '/<attr name="android:lStar"\s*\/>/d' -e 's/\s*android:lStar="[^"]*"//g' {} +
    sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -1 >> "$target/packages.txt"
  fi
done
rm -f "$target/classes/META-INF/MANIFEST.MF"
