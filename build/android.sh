#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by maven-antrun-plugin at generate-sources:
#  1. unpack the AARs copied by maven-dependency-plugin into target/aar/<artifact>/ and put their
#     classes on the class path (compile AARs into target/classes, test AARs into target/test-classes);
#  2. adapt library resources written for aapt2 so that Debian's aapt (v1) accepts them;
#  3. run aapt: R for the app and every library package (compiled here into target/classes), and
#     the resource apk (with assets) that Robolectric loads through test_config.properties;
#  4. build the native stand-in libsecrets.so (stubs/secrets) with gcc;
#  5. make the bank server stand-in's local certificate (stubs/bank-server/make-keystore.sh).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
unpack() { # $1 dir of copied AARs, $2 classes output
  mkdir -p "$2"
  for aar in "$1"/*/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dest=$T/aar/$name
    if [ ! -d "$dest" ]; then
      mkdir -p "$dest" && unzip -qo "$aar" -d "$dest"
    fi
    for j in "$dest"/classes.jar "$dest"/libs/*.jar; do
      [ -e "$j" ] || continue
      unzip -qo "$j" -d "$2"
    done
  done
}
unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes

# aapt v1 rejects three constructs of aapt2-era resources
for res in $T/aar/*/res; do
  [ -d "$res" ] || continue
  find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e \
    's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
     s/(<declare-styleable[^>]*>.*?<\/declare-styleable>)/my $b=$1; $b =~ s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g; $b =~ s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g; $b/gse'
  find "$res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i 's/"@id\//"@+id\//g'
done
# aapt v1 takes an enum/flag attribute defined once only (support-compat and androidx core both
# define a few): a later library's definition becomes a reference to the first
perl -0pi -e 'BEGIN { our %seen } s{<attr\b(?=[^>]*?\bname="([^"]+)")[^>]*[^>/]>(?=(?:\s|<!--.*?-->)*<(?:enum|flag)\b).*?</attr>}{$seen{$1}++ ? "<attr name=\"$1\"/>" : $&}gse' $T/aar/*/res/values/values.xml

# R classes and the resource apk
args=(); pkgs=()
for d in $T/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${args[@]}" -A src/main/assets \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
find $T/generated-sources/r -name R.java > $T/r-sources.txt
javac -nowarn -encoding UTF-8 --release 17 -d $T/classes @$T/r-sources.txt

# native stand-in for com.security.Secrets
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p $T/native
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/secrets/secrets.c -o $T/native/libsecrets.so

# the bank server stand-in's certificate, trusted by the tests through javax.net.ssl.trustStore
[ -f $T/bank-server/truststore.p12 ] || bash stubs/bank-server/make-keystore.sh . >/dev/null
