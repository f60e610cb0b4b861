#!/usr/bin/env bash
# Makes the AAR dependencies Maven resolved usable in a plain Maven build. Run by exec-maven-plugin
# in generate-sources, after dependency:build-classpath wrote target/aar-classpath.txt (the .aar files,
# in Maven's resolution order).
#  1. unpacks each AAR into target/aar/<name>/ and unzips its classes.jar (+ libs/*.jar) into
#     target/classes, which Maven puts first on the compile and the test class path;
#  2. runs aapt once over src/main/res + every AAR's res/ (app first, then Maven order: first match wins),
#     writing R.java for the app package (and small ones for every AAR package, target/generated-sources/r) and
#     target/resources.ap_ (resources.arsc + binary manifest + res/ + assets/), which Robolectric loads
#     (src/test/resources/com/android/tools/test_config.properties points at it).
set -euo pipefail
cd "${1:-.}"
T=target OUT=target/classes GEN=target/generated-sources/r
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf $T/aar $T/assets $GEN && mkdir -p $T/aar $T/assets $OUT $GEN

res=() pkgs=()
IFS=: read -r -a aars < $T/aar-classpath.txt || true   # (no newline at its end)
for f in "${aars[@]}"; do
  d=$T/aar/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d $OUT; fi; done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." $T/assets/; fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done

# arouter-api 1.5.2 is compiled against the old support library, and a Gradle build jetifies it. Same here
# for the two classes _ARouter names (each a class file UTF8 constant: tag 1, u2 length, the name).
perl -0777 -pi -e 'for my $pair (["android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"],
    ["android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat"]) {
  my ($old, $new) = map { "\x01" . pack("n", length) . $_ } @$pair; s/\Q$old\E/$new/g }' \
  $OUT/com/alibaba/android/arouter/launcher/_ARouter.class

# aapt (v1) predates some of what newer AARs (built with aapt2) hold in res/. Rewrite:
#  - <macro>s (material >= 1.7): inline every @macro/x, drop the <macro>s;
#  - <id name="x"/> -> <item type="id" name="x"/>; <dimen name="x">30%</dimen> -> <item ... format="fraction">;
#  - in a <declare-styleable>: drop the format of android:* attrs and an attr named twice;
#    android:lStar (API 31, unknown to the API 29 framework-res.apk) -> app attr android_lStar, which keeps
#    R.styleable.ColorStateListItem_android_lStar that androidx.core reads;
#  - outside values*/: @id/x -> @+id/x (aapt1 rejects a forward reference to an id).
perl -0777 -i -e '
  my (%m, %s); for my $f (@ARGV) { open my $h, "<", $f; $s{$f} = <$h>;
    $m{$1} = $2 while $s{$f} =~ m{<macro name="([^"]+)">(.*?)</macro>}sg }
  for (1..5) { s{\@macro/([\w.]+)}{$m{$1}}g for values %m }
  for my $f (@ARGV) { local $_ = $s{$f};
    s{\s*<macro name="[^"]+">.*?</macro>}{}sg; s{\@macro/([\w.]+)}{$m{$1} // "\@macro/$1"}ge;
    if ($f =~ m{/values[^/]*/[^/]+$}) {
      s{<id name=}{<item type="id" name=}g;
      s{<dimen name="([^"]+)">([\d.]+%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
      s{(<declare-styleable\b.*?</declare-styleable>)}{ my ($d, %seen) = ($1);
        $d =~ s{<attr format="[^"]*" name="android:}{<attr name="android:}g;
        $d =~ s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g;
        $d =~ s{\s*<attr name="([^"]+)"\s*/>}{$seen{$1}++ ? "" : $&}ge; $d }sge;
    } else { s{"\@id/}{"\@+id/}g }
    if ($_ ne $s{$f}) { open my $w, ">", $f; print $w $_ } }' $(find $T/aar/*/res -name '*.xml')

# framework-res.apk is API 29: resources for API 30+ (res/*-v30 ... -v3x) would link to attrs it lacks.
# (With ANDROID_FRAMEWORK_RES=<android-all-14-robolectric-10818077.jar> neither this nor the lStar rename
# is needed; android-all 15's resources.arsc is too new for this aapt.)
rm -rf $T/aar/*/res/*-v3[0-9]*

# The manifest's package is the application id (top.statussaver); R lives in the namespace top.statussaver.app.
app=top.statussaver.app
if [ -d src/main/assets ]; then cp -r src/main/assets/. $T/assets/; fi
aapt package -f -m --auto-add-overlay --custom-package "$app" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A $T/assets -I "$FRAMEWORK" -J $GEN -F $T/resources.ap_

# R for every AAR package: same ids as the app's R. (aapt --extra-packages p1:p2:... writes a full copy
# of R.java per package: 53 x 2.4 MB here, +10 s aapt and +25 s javac.) Instead each package gets an R
# whose nested classes extend the app's: the JVM resolves androidx.appcompat.R$attr.x in the superclass.
R=$GEN/${app//.//}/R.java
sed -i 's/public static final class /public static class /' "$R"
kinds=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$R")
# The project's other R packages get the same small R as the AAR packages.
pkgs+=(top.statussaver.base top.statussaver.common top.statussaver.status com.alsatec.fineadsdk)
for p in $(printf '%s\n' "${pkgs[@]}" | grep -vx -e "$app" -e '' | sort -u); do
  mkdir -p "$GEN/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for k in $kinds; do echo "  public static final class $k extends $app.R.$k {}"; done; echo "}"; } > "$GEN/${p//.//}/R.java"
done
