// Runs inside Maven (gmavenplus, phase initialize). Does what AGP would do for a unit-test build:
//  1. unpacks every resolved AAR into target/aar/<g>_<a>-<v>/
//  2. puts each AAR's classes.jar (+ libs/*.jar) on the Maven class path (same scope as the AAR)
//  3. runs Debian's aapt over app res + all library res -> R.java for app + every library package,
//     and target/resources.ap_ (binary resource APK for Robolectric)
//  4. writes com/android/tools/test_config.properties for Robolectric
// The app's own R.java (src/main/java) is the registry of resource ids: a public.xml made from it pins
// aapt to those ids, and aapt's generated R.java for the app package is dropped.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile


def build = new File(project.build.directory)
def base = project.basedir
def aapt = project.properties['aapt.executable'] ?: 'aapt'
def frameworkRes = project.properties['android.framework.res'] ?: '/usr/share/android-framework-res/framework-res.apk'
def appPackage = project.properties['android.package']
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def appRes = new File(base, 'src/main/res')
def assets = new File(base, 'src/main/assets')
def aarRoot = new File(build, 'aar')
def genR = new File(build, 'generated-sources/r')
def resApk = new File(build, 'resources.ap_')

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(dest.canonicalPath)) return
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { os -> z.getInputStream(e).withCloseable { os << it } }
        }
    }
}

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.extension = 'jar'
jarHandler.language = 'java'
jarHandler.includesDependencies = false

def all = new LinkedHashSet(project.artifacts)
def added = []
def libs = []   // [resDir, package]
all.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}_${a.artifactId}-${a.version}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists() || stamp.lastModified() < a.file.lastModified()) {
        dir.deleteDir(); dir.mkdirs(); unzip(a.file, dir); stamp.text = a.file.path
    }
    def jars = []
    def cj = new File(dir, 'classes.jar')
    if (cj.exists()) jars << cj
    (new File(dir, 'libs').listFiles() ?: []).findAll { it.name.endsWith('.jar') }.sort().each { jars << it }
    jars.eachWithIndex { File j, int i ->
        def da = new DefaultArtifact(a.groupId, a.artifactId, a.version, a.scope, 'jar',
                i == 0 ? 'aar-classes' : "aar-lib${i}", jarHandler)
        da.file = j
        da.dependencyTrail = a.dependencyTrail
        added << da
    }
    def res = new File(dir, 'res')
    def m = new File(dir, 'AndroidManifest.xml')
    if (res.isDirectory() && res.list().length > 0 && m.exists()) {
        def pkg = (m.text =~ /package="([^"]+)"/)[0][1]
        libs << [res, pkg]
    }
}
all.addAll(added)
project.setResolvedArtifacts(all)   // later mojos see classes.jar on compile/test class paths
log.info("AAR: ${added.size()} jars from ${all.count { it.type == 'aar' }} AARs added to class path; ${libs.size()} have res/")

// ---- Debian aapt (v1, Android 10 platform) can't link attributes newer than API 29 from its
// framework-res.apk. Library res that mention such android: attrs get a filtered copy.
def fwAttrs = null
def knownAndroidAttr = { String name ->
    if (fwAttrs == null) {
        def p = [aapt, 'dump', 'resources', frameworkRes].execute()
        def names = new HashSet()
        p.inputStream.eachLine { l -> def mm = (l =~ /spec resource 0x0101[0-9a-f]{4} android:attr\/(\w+)/); if (mm.find()) names << mm.group(1) }
        p.waitFor()
        fwAttrs = names
    }
    fwAttrs.contains(name)
}
def filteredRoot = new File(build, 'aar-res-filtered')
def dropped = new TreeSet()
def fixValues = { String t ->
    // aapt2-only syntax -> aapt1: <id name="x"/> is <item type="id" name="x"/>
    t = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
    t = t.replaceAll(/<id name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
    // drop <attr name="android:X"/> (declare-styleable refs) for attrs the API-29 framework-res lacks;
    // remember styleable+attr so R.java gets an alias field later
    t.replaceAll(/(?s)<declare-styleable name="(\w+)">(.*?)<\/declare-styleable>/) { all0, sty, body ->
        all0.replaceAll(/<attr name="android:(\w+)"\s*\/>/) { a0, n -> if (knownAndroidAttr(n)) return a0; dropped << "${sty}:${n}".toString(); '' }
    }
}
def resDirs = libs.collect { File res, String pkg ->
    def copy = new File(filteredRoot, res.parentFile.name)
    def stamp = new File(copy, '.done')
    if (!stamp.exists()) {
        copy.deleteDir()
        res.eachFileRecurse { f ->
            if (f.directory) return
            def rel = res.toPath().relativize(f.toPath()).toString()
            def out = new File(copy, rel); out.parentFile.mkdirs()
            if (f.name.endsWith('.xml') && rel.startsWith('values')) out.text = fixValues(f.text)
            else out.bytes = f.bytes
        }
        stamp.text = dropped.join(',')
    } else if (stamp.text) dropped.addAll(stamp.text.split(','))
    [copy, pkg]
}
if (dropped) log.warn("aapt workaround: removed from library declare-styleables (attr not in framework-res.apk API 29): ${dropped}")

// public.xml from R.java: every field `public static int name = 0x7f..;` of class `type`.
def publicRes = new File(build, 'generated-res')
def rJava = new File(base, "src/main/java/${appPackage.replace('.', '/')}/R.java")
def publics = []
def type = null
rJava.eachLine { l ->
    def c = (l =~ /static final class (\w+)/); if (c.find()) type = c.group(1)
    def f = (l =~ /public static int (\w+) = (0x[0-9a-f]+);/)
    if (f.find()) publics << "    <public type=\"${type}\" name=\"${type == 'style' ? f.group(1).replace('_', '.') : f.group(1)}\" id=\"${f.group(2)}\"/>"
}
new File(publicRes, 'values').mkdirs()
new File(publicRes, 'values/public.xml').text = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n${publics.join('\n')}\n</resources>\n"

genR.deleteDir(); genR.mkdirs()
assets.mkdirs()
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', frameworkRes, '-J', genR.path, '-F', resApk.path,
           '-A', assets.path, '-S', publicRes.path, '-S', appRes.path]
resDirs.each { r, p -> cmd += ['-S', r.path] }
def extra = resDirs.collect { it[1] }.unique() - [appPackage]
if (extra) cmd += ['--extra-packages', extra.join(':')]
new File(build, 'aapt-command.txt').text = cmd.collect { it.contains(' ') ? "'$it'" : it }.join(' \\\n  ') + '\n'
def proc = cmd.execute()
def err = new StringBuffer(), out = new StringBuffer()
proc.consumeProcessOutput(out, err)
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed (${build}/aapt-command.txt):\n${err}\n${out}")
log.info("aapt: R.java for ${extra.size() + 1} packages, ${resApk.name} ${resApk.length()} bytes")

// Library code still references R.styleable.<S>_android_<X> for the dropped attrs (e.g. androidx.core's
// ColorStateListItem_android_lStar). Alias it to the library's own <S>_<X> index (same meaning: core
// declares both android:lStar and app:lStar), so classes link; on SDK>=31 the framework path is used anyway.
if (dropped) {
    genR.eachFileRecurse { f ->
        if (f.name != 'R.java') return
        def t = f.text
        def adds = dropped.collect { String d ->
            def (sty, n) = d.split(':')
            def mm = (t =~ /public static (?:final )?int ${sty}_${n}\s*=\s*(\d+);/)
            mm.find() ? "        public static final int ${sty}_android_${n} = ${mm.group(1)};\n".toString() : ''
        }.join('')
        if (adds) f.text = t.replaceFirst(/public static final class styleable \{\n/, "public static final class styleable {\n${adds}")
    }
}
new File(genR, "${appPackage.replace('.', '/')}/R.java").delete()
project.addCompileSourceRoot(genR.path)

// Robolectric: where the "merged" manifest / resources / assets are (AGP writes this file).
def tc = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
tc.parentFile.mkdirs()
tc.text = """android_merged_manifest=${manifest.absolutePath}
android_merged_assets=${assets.absolutePath}
android_resource_apk=${resApk.absolutePath}
android_custom_package=${appPackage}
"""
