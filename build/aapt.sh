#!/usr/bin/env bash
# Packages src/main/res with every library's fixed res/ (build/unpack-aars.sh) into <target>/resources.ap_, the APK
# that Robolectric loads, and writes the libraries' R classes. The app's own R classes are the ones in src/main/java
# (res/values/public.xml pins their ids), so aapt's R for the app package is dropped.
set -euo pipefail
target=$1 libs=$2
gen=$target/generated-sources/aapt
rm -rf "$gen" && mkdir -p "$gen"
res=()
for dir in "$libs"/res/*/; do res+=(-S "$dir"); done
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$(sort -u "$libs/packages.txt" | paste -sd:)" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
rm -rf "$gen/me/quanebex/rikkahub/R.java"
