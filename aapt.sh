#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in target/aar,
# puts their classes on the class paths and makes R and the resource package with aapt.
set -euo pipefail
t=target; res=(); pkgs=()
unpack() { # unpack an AAR's classes.jar and libs/*.jar into $2
    local dir=$t/aar/x/$(basename "$1" .aar)
    rm -rf "$dir"; mkdir -p "$dir" "$2"; unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
    return 0
}
for aar in $t/aar/main/*.aar; do
    unpack "$aar" $t/classes
    dir=$t/aar/x/$(basename "$aar" .aar)
    if [ -d "$dir/res" ]; then
        # aapt v1 refuses <id name="x"/> inside values
        find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $t/aar/test/*.aar; do unpack "$aar" $t/test-classes; done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.fentalin.taichi.gfy\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
