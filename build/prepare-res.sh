#!/usr/bin/env bash
# Build step (run by maven-antrun at generate-sources): unpacks every aar that
# maven-dependency-plugin copied, puts its classes into target/classes and runs one aapt over the
# app's and the aars' resources, making R for the app and for each library.
set -euo pipefail
aars=$1
target=$2
out=$target/aar-unpacked
rm -rf "$out"
mkdir -p "$out" "$target/classes" "$target/generated-sources/r"
packages=com.tencent.bugly
res_args=()
for aar in "$aars"/*.aar; do
    dir=$out/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
        # aapt1 does not know the <id name="x"/> shorthand
        find "$dir/res" -path '*values*' -name '*.xml' \
            -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages=$packages:$pkg
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
