#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks the AARs that the build copied to target/aar,
# adds their classes to target/classes and makes R for the app and every library with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aar-unpacked
gen=target/generated-sources/r
rm -rf "$out" "$gen"
mkdir -p "$out" "$gen" target/classes
res=()
packages=()
for aar in target/aar/*.aar; do
    dir=$out/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 knows only the long form of an id declaration.
        { grep -rlZ '<id name=' "$dir/res" || true; } | xargs -0 -r sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g'
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets -J "$gen" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.ap_
