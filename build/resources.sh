#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes on the class paths and makes R and the
# resource package with Debian's aapt 10, rewriting a copy of the resources for its quirks.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar/x $T/res-work $T/generated-sources/r $T/assets
mkdir -p $T/aar/x $T/res-work $T/generated-sources/r $T/assets $T/classes $T/test-classes

# Unpacks one AAR; its classes go to the given class folder.
unpack() {
    local aar=$1 classes=$2 dir=$T/aar/x/$(basename "$1" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    rm -f "$classes/module-info.class"
    return 0
}
for aar in $T/aar/main/*.aar; do unpack "$aar" $T/classes; done
if compgen -G "$T/aar/test/*.aar" > /dev/null; then
    for aar in $T/aar/test/*.aar; do unpack "$aar" $T/test-classes; done
fi

# The resource folders: the app's first, then each AAR's, rewritten for aapt 10.
dirs=() packages=()
n=0
for dir in $T/aar/x/*/; do
    [ -d "$dir/res" ] || continue
    n=$((n + 1))
    work=$T/res-work/$n
    cp -r "$dir/res" "$work"
    find "$work" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$work" \( -path '*/layout*/*.xml' -o -path '*/xml*/*.xml' \) -exec sed -i 's#"@id/#"@+id/#g' {} +
    dirs+=(-S "$work")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/assets/
done
app=$T/res-work/app
cp -r src/main/res "$app"
if [ -d "$app/navigation" ]; then
    mkdir -p "$app/xml"
    for graph in "$app"/navigation/*.xml; do cp "$graph" "$app/xml/"; done
    rm -r "$app/navigation"
fi
find "$app" -name '*.xml' -exec sed -i -e 's#@navigation/#@xml/#g' -e 's#"@id/#"@+id/#g' {} +

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S "$app" "${dirs[@]}" -A $T/assets -J $T/generated-sources/r \
    --extra-packages "$extra" -F $T/resources.ap_

# aapt 10 knows no navigation type: R.navigation names the graphs under their xml ids.
R=$T/generated-sources/r/com/fenridor/huiserver/R.java
graphs=$(cd src/main/res && ls navigation 2>/dev/null | sed 's/\.xml$//')
{
    echo "    public static final class navigation {"
    for g in $graphs; do echo "        public static final int $g = xml.$g;"; done
    echo "    }"
    echo "}"
} > $T/r-navigation
sed -i '$ d' "$R" && cat $T/r-navigation >> "$R"

# Robolectric finds the app's resources through this file on the test class path.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=com.fenridor.huiserver
EOF
