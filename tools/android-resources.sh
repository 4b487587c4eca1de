#!/usr/bin/env bash
# Builds the Android side that Maven cannot: unpacks each AAR and puts its classes on the classpath
# (target/classes, or target/test-classes for the tests' own), makes R and the resource package with Debian's aapt, and tells Robolectric
# where they are (com/android/tools/test_config.properties).
set -euo pipefail
target="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"
classes="$target/classes"
mkdir -p "$classes/com/android/tools" "$target/generated-sources/r"

res_args=(-S "$root/src/main/res")
packages=()
for file in "$aars"/*.aar; do
    aar="${file%.aar}/"
    rm -rf "$aar" && mkdir -p "$aar" && unzip -q -o "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && (cd "$classes" && jar xf "$jar" && rm -rf META-INF)
    done
    if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
        # aapt 1 rejects <id name="..."/>; it takes the same id as an item.
        find "$aar"res -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res_args+=(-S "${aar}res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)")
    fi
done

# Test-only AARs (androidx.test's monitor, which Robolectric needs): classes for the tests alone.
mkdir -p "$target/test-classes"
for file in "$target"/test-aars/*.aar; do
    (cd "$target/test-classes" && unzip -q -o -p "$file" classes.jar > classes.jar && jar xf classes.jar && rm -rf classes.jar META-INF)
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.cylania.cylania
PROPS
