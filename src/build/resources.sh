#!/usr/bin/env bash
# Resource step of the Maven build (run at generate-sources): unpacks the aars' classes into
# target/classes, compiles src/main/res with the aars' res/ through aapt2 against Debian's
# framework-res.apk, keeps every id of the committed R.java through a stable-ids file, writes the
# library R classes and the resources apk, and hands that apk to Robolectric.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=${T:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/flat $T/generated-sources/aapt $T/aapt-r
mkdir -p $T/aar $T/flat $T/classes $T/generated-sources/aapt $T/aapt-r $T/test-classes/com/android/tools

links=() packages=()
for aar in $T/aars/*.aar; do
	name=$(basename "$aar" .aar)
	unzip -q -o "$aar" -d $T/aar/$name
	[ -f $T/aar/$name/classes.jar ] && unzip -q -o $T/aar/$name/classes.jar -d $T/classes 'androidx/*'
	if [ -d $T/aar/$name/res ] && [ -n "$(ls -A $T/aar/$name/res)" ]; then
		aapt2 compile --dir $T/aar/$name/res -o $T/flat/$name.zip
		links+=(-R $T/flat/$name.zip)
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$name/AndroidManifest.xml | head -1)")
	fi
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip

# One line per constant of the committed R.java: com.norbelia.autoventa:<type>/<name> = 0x<id>
awk '/static final class/ {type=$5} /static final int/ {sub(/;/, "", $7); printf "com.norbelia.autoventa:%s/%s = 0x%08x\n", type, $5, $7}' \
	src/main/java/com/norbelia/autoventa/R.java > $T/stable-ids.txt

aapt2 link -I $FRAMEWORK --manifest src/main/AndroidManifest.xml "${links[@]}" -R $T/flat/app.zip \
	--auto-add-overlay --stable-ids $T/stable-ids.txt --java $T/aapt-r \
	--extra-packages "$(IFS=:; echo "${packages[*]}")" -o $T/resources.ap_
# The committed R.java stays the compiled one; only the libraries' R classes are added.
cp -r $T/aapt-r/androidx $T/generated-sources/aapt/

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.norbelia.autoventa
PROPS
