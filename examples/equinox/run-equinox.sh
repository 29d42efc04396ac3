#!/usr/bin/env bash
# Starts RRCServerApplication (028-032) as its host does: in an Equinox runtime assembled from Maven Central jars.
# The program's parts become bundles (one per part, activators as named in the code), the repository client and
# ReqPro integration stand-ins one more bundle that also carries Quartz 1.8.6 and commons-httpclient 3.1.
#   examples/equinox/run-equinox.sh -rrcserverprop <dir> [-refresh]
# JAVA_OPTS passes -Djrs.standin.dir=... (and -Dreqpro.standin.dir=...) to the runtime. Needs a build (mvn package -DskipTests).
set -e
here=$(cd "$(dirname "$0")/../.." && pwd)
rt=${EQUINOX_DIR:-$here/target/equinox}
plugins=$rt/plugins
mkdir -p "$plugins" "$rt/configuration"
cp_jar() { for j in $(tr ':' '\n' < "$here/target/classpath.txt" | grep "/$1-[0-9]"); do cp -u "$j" "$2"; done; }
# framework bundles of the build's (pinned) dependencies, and Declarative Services, which core.contenttype needs
for b in org.eclipse.osgi org.eclipse.equinox.common org.eclipse.core.jobs org.eclipse.equinox.registry org.eclipse.equinox.preferences \
         org.eclipse.core.contenttype org.eclipse.equinox.app org.eclipse.core.runtime org.osgi.service.prefs org.eclipse.emf.common; do
  cp_jar $b "$plugins"
done
for a in org.apache.felix:org.apache.felix.scr:2.2.14 org.osgi:org.osgi.service.component:1.5.1 org.osgi:org.osgi.util.promise:1.3.0 org.osgi:org.osgi.util.function:1.2.0; do
  f=$(echo $a | cut -d: -f2)-$(echo $a | cut -d: -f3).jar
  [ -f "$plugins/$f" ] || (cd "$here" && mvn -B -ntp -q dependency:copy -Dartifact=$a -DoutputDirectory="$plugins")
done
work=$rt/work; rm -rf "$work"; mkdir -p "$work"
classes=$here/target/classes
# bundle NAME ACTIVATOR REQUIRE PATHS...: a bundle of the built classes under PATHS, exporting their packages
bundle() {
  name=$1; activator=$2; require=$3; shift 3
  d=$work/$name; mkdir -p "$d/META-INF"
  for p in "$@"; do mkdir -p "$d/$(dirname "$p")"; cp -r "$classes/$p" "$d/$(dirname "$p")/"; done
  pk=$(cd "$d" && find . -name '*.class' | sed 's|^\./||; s|/[^/]*$||' | sort -u | tr / . | paste -sd, -)
  python3 - "$d/META-INF/MANIFEST.MF" "$name" "$activator" "$require" "$pk" <<'PY'
import sys, os
f, name, act, req, pk = sys.argv[1:6]
extra_cp, extra_pk = os.environ.get("EXTRA_CP", ""), os.environ.get("EXTRA_PK", "")
lines = ["Manifest-Version: 1.0", "Bundle-ManifestVersion: 2", "Bundle-SymbolicName: %s;singleton:=true" % name, "Bundle-Version: 1.0.0"]
if act: lines.append("Bundle-Activator: " + act)
if req: lines.append("Require-Bundle: " + req)
if extra_cp: lines.append("Bundle-ClassPath: .," + extra_cp)
lines.append("Export-Package: " + ",".join(p for p in (pk + "," + extra_pk).split(",") if p))
lines.append("DynamicImport-Package: *")
out = []
for l in lines:
    b = l.encode()
    out.append(b[:70]); b = b[70:]
    while b: out.append(b" " + b[:69]); b = b[69:]
open(f, "wb").write(b"\r\n".join(out) + b"\r\n")
PY
  (cd "$d" && jar cfm "$plugins/$name.jar" META-INF/MANIFEST.MF $(ls -A | grep -v META-INF))
}
rt_req=org.eclipse.core.runtime,org.eclipse.equinox.app,org.eclipse.emf.common
# stand-ins with the outside libraries the program uses (no OSGi headers of their own)
mkdir -p "$work/com.ibm.rdm.standins/lib"
libs=""; libpk=""
for l in quartz commons-httpclient commons-logging commons-codec slf4j-api slf4j-simple; do
  for j in $(tr ':' '\n' < "$here/target/classpath.txt" | grep "/$l-[0-9]"); do
    cp "$j" "$work/com.ibm.rdm.standins/lib/"; libs="$libs${libs:+,}lib/$(basename "$j")"
    libpk="$libpk${libpk:+,}$(unzip -Z1 "$j" | grep '\.class$' | sed 's|/[^/]*$||' | sort -u | tr / . | paste -sd, -)"
  done
done
cp "$classes/quartz.properties" "$work/com.ibm.rdm.standins/"
EXTRA_CP=$libs EXTRA_PK=$libpk bundle com.ibm.rdm.standins "" $rt_req \
  com/ibm/rdm/core com/ibm/rdm/repository com/ibm/rdm/integration com/ibm/rdm/requirement com/ibm/rdm/richtext com/ibm/rdm/tag
req=$rt_req,com.ibm.rdm.standins
bundle com.ibm.rdm.common.jrs.changenotifier com.ibm.rdm.common.jrs.changenotifier.ChangeNotifierPlugin $req com/ibm/rdm/common/jrs/changenotifier
req=$req,com.ibm.rdm.common.jrs.changenotifier
bundle com.ibm.rdm.common.jrs.changehandler.recentevents com.ibm.rdm.common.jrs.changehandler.recentevents.RecentEventsHandlerPlugin $req com/ibm/rdm/common/jrs/changehandler/recentevents
bundle com.ibm.rdm.common.jrs.changehandler.resourcecache com.ibm.rdm.common.jrs.changehandler.resourcecache.ChangeHandlerPlugin $req com/ibm/rdm/common/jrs/changehandler/resourcecache
mkdir -p "$work/com.ibm.rdm.common.jrs.changehandler.reqpro" && cp "$classes/messages.properties" "$work/com.ibm.rdm.common.jrs.changehandler.reqpro/"
bundle com.ibm.rdm.common.jrs.changehandler.reqpro com.ibm.rdm.common.jrs.changehandler.reqpro.ReqProEventsPlugin $req com/ibm/rdm/common/jrs/changehandler/reqpro
mkdir -p "$work/com.ibm.rdm.app.server" && cp "$classes/messages.properties" "$classes/com/ibm/rdm/app/server/plugin.xml" "$classes/com/ibm/rdm/app/server/.options" "$work/com.ibm.rdm.app.server/"
bundle com.ibm.rdm.app.server "" $req,com.ibm.rdm.common.jrs.changehandler.recentevents,com.ibm.rdm.common.jrs.changehandler.resourcecache,com.ibm.rdm.common.jrs.changehandler.reqpro com/ibm/rdm/app/server/Messages.class com/ibm/rdm/app/server/RRCServerApplication.class
osgi=$(ls "$plugins"/org.eclipse.osgi-*.jar)
list=""
for j in "$plugins"/*.jar; do
  n=$(basename "$j"); [ "$j" = "$osgi" ] && continue
  case $n in
    org.eclipse.equinox.common-*|org.apache.felix.scr-*) s="@2:start";;
    org.eclipse.core.runtime-*|com.ibm.rdm.common.*) s="@start";;
    *) s="";;
  esac
  list="$list${list:+,}reference:file:$j$s"
done
cat > "$rt/configuration/config.ini" <<CFG
osgi.bundles=$list
osgi.bundles.defaultStartLevel=4
eclipse.application=com.ibm.rdm.app.server.RRCServerApplication
eclipse.consoleLog=true
osgi.install.area=file:$rt
CFG
exec java ${JAVA_OPTS:-} -jar "$osgi" -configuration "$rt/configuration" -data "$rt/workspace" -clean -consoleLog "$@"
