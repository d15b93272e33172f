#!/bin/sh
# Packages the app's resources with Debian's aapt into <build dir>/luyoubao.ap_: the app's own (ids pinned to
# R.java by public_xml.py) and the support AARs' (unpacked by the pom), whose R classes, read by the AARs'
# own classes, are written to <build dir>/gen-r.
set -e
out=$1
python3 build/public_xml.py "$out/gen-res"
libs=""
packages=""
for aar in "$out"/aar/*.aar; do
	dir="$out/aar/$(basename "$aar" .aar)"
	unzip -o -q -d "$dir" "$aar" 'res/*' AndroidManifest.xml 2>/dev/null || true
	if [ -d "$dir/res" ]; then
		libs="$libs -S $dir/res"
		packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
	fi
done
rm -rf "$out/gen-r"
mkdir -p "$out/gen-r"
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -S "$out/gen-res" $libs --auto-add-overlay \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" -m -J "$out/gen-r" \
	-F "$out/luyoubao.ap_"
rm -rf "$out/gen-r/com/youku/assistant"
