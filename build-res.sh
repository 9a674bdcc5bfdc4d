#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path, so this unpacks the
# support library's and the ad SDK's AARs (copied to target/aar by the dependency plugin) into
# target/classes, and the test-only ones into target/test-classes. Then Debian's aapt compiles
# the app's resources over the AARs' into R.java and target/resources.ap_, which Robolectric
# reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/aar/x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dest=$t/classes
    if [[ $aar == $t/aar/test/* ]]; then
        [[ -f $t/aar/main/$name.aar ]] && continue
        dest=$t/test-classes
    fi
    x=$t/aar/x/$name
    unzip -qo "$aar" -d "$x"
    [[ -f $x/classes.jar ]] && unzip -qo "$x/classes.jar" -d "$dest" -x 'META-INF/*'
    [[ $dest == $t/classes && -d $x/res ]] || continue
    res+=(-S "$x/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=rich.transparentphoto.app
EOF
