#!/bin/sh
# Run by Maven (exec-maven-plugin, phase generate-sources) from the project directory, after
# maven-dependency-plugin has copied every AAR dependency into target/aar.  It makes:
#   target/classes/**                 classes.jar (and libs/*.jar) of every AAR, unpacked, so javac
#                                     and Surefire see them (Maven puts no AAR on a class path)
#   target/generated-sources/r/**/R.java  R for the app and, with the same ids, for each AAR package
#   target/app.ap_                    the linked resources, for Robolectric (test_config.properties)
# hellocharts 1.5.8 was built against com.android.support:support-v4 (not on Maven Central):
# its class references are renamed to AndroidX with jarjar, as Android's Jetifier would.
# Needs: aapt, android-framework-res, unzip (see README.md).  $1 = path of jarjar-1.3.jar.
set -eu
JARJAR=$1
cd target
rm -rf aar-x generated-sources/r app.ap_
mkdir -p aar-x generated-sources/r classes
cat > aar-x/jetifier-rules.txt <<'RULES'
rule android.support.v4.view.ViewCompat androidx.core.view.ViewCompat
rule android.support.v4.view.ViewPager androidx.viewpager.widget.ViewPager
rule android.support.v4.widget.ScrollerCompat androidx.core.widget.ScrollerCompat
rule android.support.v4.widget.DrawerLayout androidx.drawerlayout.widget.DrawerLayout
RULES
res=""
pkgs=""
for aar in aar/*.aar; do
  d=aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    case "$d" in
      *hellocharts*) java -jar "$JARJAR" process aar-x/jetifier-rules.txt "$jar" "$jar.x"; jar=$jar.x ;;
    esac
    unzip -q -o "$jar" -d classes
  done
  if [ -d "$d/res" ]; then
    # aapt2-only shorthand that Debian's aapt (v1) rejects: <id name="x"/> -> <item type="id" name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
    res="$res -S $d/res"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  pkgs="$pkgs${pkgs:+:}$pkg"
done
# The app's res comes first: the first -S wins.  aapt can't read android-all: link against
# Debian's framework-res.apk (API 29).
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F app.ap_
