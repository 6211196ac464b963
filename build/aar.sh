#!/usr/bin/env bash
# Unpacks the aars that Maven copied to target/aars: their classes go into target/classes and
# their resources join the app's in one aapt2 link, which writes R and the resource apk.
set -euo pipefail
framework_res=$1
cd target
rm -rf flat
mkdir -p classes flat generated-sources/r
overlays=()
for aar in aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "flat/$(basename "$dir").zip"
        overlays+=(-R "flat/$(basename "$dir").zip")
    fi
done
aapt2 compile --dir ../src/main/res -o flat/app.zip
aapt2 link --auto-add-overlay --extra-packages androidx.appcompat:androidx.core:androidx.coordinatorlayout \
    --manifest ../src/main/AndroidManifest.xml -I "$framework_res" \
    --java generated-sources/r -o resources.ap_ flat/app.zip "${overlays[@]}"
