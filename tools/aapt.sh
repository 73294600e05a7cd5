#!/usr/bin/env bash
# Makes R (the app's and that of each library AAR that carries resources) and target/resources.ap_
# with Debian's aapt. Called by the antrun step of pom.xml: aapt.sh AAR_DIR FRAMEWORK_RES_APK
set -euo pipefail
aar_dir=$1
framework=$2
res_args=()
packages=()
for lib in "$aar_dir"/*/; do
    [ -s "$lib/R.txt" ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
    [ -d "$lib/res" ] && res_args+=(-S "$lib/res")
done
mkdir -p target/generated-sources/r
# The first -S wins a clash, so the app's own resources go first.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -F target/resources.ap_
