/*
 * Maps a file name to a MIME content type string, judged only by the text after its last dot. A
 * single static method does all the work, with no fields and no state between calls, so calls can
 * come in any order. It cuts out the extension, lower-cases it and runs a fixed chain of
 * case-insensitive equality checks. The first match returns; a name with no dot, or one whose
 * extension is not listed, gets the generic binary type "application/octet-stream".
 */
package com.dralero.dev.util;

/**
 * Package-private, so only code in the same package can refer to it; callers use the static method
 * and never need an instance.
 */
class MimeTypeResolver
{

    /**
     * Has no fields to set up, so an instance would carry no state; getMimeType ignores any
     * instance.
     */
    MimeTypeResolver()
    {
    }

    /**
     * fileName must not be null, because lastIndexOf is called on it at once and would throw
     * NullPointerException. The whole string is searched, path included, so "dir.v2/readme" yields
     * the extension "v2/readme", which equals no entry and falls through to the default type.
     */
    public static String getMimeType(String fileName)
    {
        // The last dot decides, so "backup.tar.gz" has its dot at index 10 and extension "gz",
        // giving "application/x-gzip" rather than the tar type.
        int dot = fileName.lastIndexOf('.');
        // lastIndexOf gives -1 when no dot is present, for example "Makefile", which returns the
        // generic binary type without reaching the table.
        if(dot < 0)
            return "application/octet-stream";
        // Everything after the dot becomes the key. A name ending in a dot leaves no extension
        // text and matches no entry, while a leading dot as in ".png" still yields "png" and
        // returns "image/png".
        String s1 = fileName.substring(dot + 1).toLowerCase();
        // Checks run top to bottom and the first equal one returns. Each comparison ignores case,
        // so "MP3", "Mp3" and "mp3" all reach the same branch. The match is exact on the whole
        // extension, so "mp3x" does not match "mp3", and a new entry can go anywhere in the chain
        // as long as its extension is not already listed above it.
        if("abs".equalsIgnoreCase(s1))
            return "audio/x-mpeg";
        if("ai".equalsIgnoreCase(s1))
            return "application/postscript";
        // Several extensions share one result: "aif", "aifc" and "aiff" all give "audio/x-aiff",
        // so changing one of these types means editing each of its branches.
        if("aif".equalsIgnoreCase(s1))
            return "audio/x-aiff";
        if("aifc".equalsIgnoreCase(s1))
            return "audio/x-aiff";
        if("aiff".equalsIgnoreCase(s1))
            return "audio/x-aiff";
        if("aim".equalsIgnoreCase(s1))
            return "application/x-aim";
        if("art".equalsIgnoreCase(s1))
            return "image/x-jg";
        if("asf".equalsIgnoreCase(s1))
            return "video/x-ms-asf";
        if("asx".equalsIgnoreCase(s1))
            return "video/x-ms-asf";
        if("au".equalsIgnoreCase(s1))
            return "audio/basic";
        if("avi".equalsIgnoreCase(s1))
            return "video/x-msvideo";
        if("avx".equalsIgnoreCase(s1))
            return "video/x-rad-screenplay";
        if("bcpio".equalsIgnoreCase(s1))
            return "application/x-bcpio";
        // Returns the same value as the default at the end, so removing this branch would not
        // change the result for "bin".
        if("bin".equalsIgnoreCase(s1))
            return "application/octet-stream";
        if("bmp".equalsIgnoreCase(s1))
            return "image/bmp";
        if("body".equalsIgnoreCase(s1))
            return "text/html";
        if("cdf".equalsIgnoreCase(s1))
            return "application/x-cdf";
        if("cer".equalsIgnoreCase(s1))
            return "application/x-x509-ca-cert";
        // Compiled class files map to "application/java", while ".java" source further down maps
        // to "text/plain".
        if("class".equalsIgnoreCase(s1))
            return "application/java";
        if("cpio".equalsIgnoreCase(s1))
            return "application/x-cpio";
        if("csh".equalsIgnoreCase(s1))
            return "application/x-csh";
        if("css".equalsIgnoreCase(s1))
            return "text/css";
        if("dib".equalsIgnoreCase(s1))
            return "image/bmp";
        if("doc".equalsIgnoreCase(s1))
            return "application/msword";
        if("dot".equalsIgnoreCase(s1))
            return "application/msword";
        if("dtd".equalsIgnoreCase(s1))
            return "text/plain";
        if("dv".equalsIgnoreCase(s1))
            return "video/x-dv";
        if("dvi".equalsIgnoreCase(s1))
            return "application/x-dvi";
        if("eps".equalsIgnoreCase(s1))
            return "application/postscript";
        if("etx".equalsIgnoreCase(s1))
            return "text/x-setext";
        if("exe".equalsIgnoreCase(s1))
            return "application/octet-stream";
        if("gif".equalsIgnoreCase(s1))
            return "image/gif";
        if("gtar".equalsIgnoreCase(s1))
            return "application/x-gtar";
        if("gz".equalsIgnoreCase(s1))
            return "application/x-gzip";
        if("hdf".equalsIgnoreCase(s1))
            return "application/x-hdf";
        if("hqx".equalsIgnoreCase(s1))
            return "application/mac-binhex40";
        if("htc".equalsIgnoreCase(s1))
            return "text/x-component";
        // "htm", "html" and "body" above all give "text/html", so each has to be edited if that
        // type changes.
        if("htm".equalsIgnoreCase(s1))
            return "text/html";
        if("html".equalsIgnoreCase(s1))
            return "text/html";
        if("ief".equalsIgnoreCase(s1))
            return "image/ief";
        if("jad".equalsIgnoreCase(s1))
            return "text/vnd.sun.j2me.app-descriptor";
        if("jar".equalsIgnoreCase(s1))
            return "application/java-archive";
        if("java".equalsIgnoreCase(s1))
            return "text/plain";
        if("jnlp".equalsIgnoreCase(s1))
            return "application/x-java-jnlp-file";
        // The three JPEG spellings, "jpe", "jpeg" and "jpg", each return "image/jpeg".
        if("jpe".equalsIgnoreCase(s1))
            return "image/jpeg";
        if("jpeg".equalsIgnoreCase(s1))
            return "image/jpeg";
        if("jpg".equalsIgnoreCase(s1))
            return "image/jpeg";
        if("js".equalsIgnoreCase(s1))
            return "text/javascript";
        if("jsf".equalsIgnoreCase(s1))
            return "text/plain";
        if("jspf".equalsIgnoreCase(s1))
            return "text/plain";
        if("kar".equalsIgnoreCase(s1))
            return "audio/x-midi";
        if("latex".equalsIgnoreCase(s1))
            return "application/x-latex";
        if("m3u".equalsIgnoreCase(s1))
            return "audio/x-mpegurl";
        if("mac".equalsIgnoreCase(s1))
            return "image/x-macpaint";
        if("man".equalsIgnoreCase(s1))
            return "application/x-troff-man";
        if("me".equalsIgnoreCase(s1))
            return "application/x-troff-me";
        if("mid".equalsIgnoreCase(s1))
            return "audio/x-midi";
        if("midi".equalsIgnoreCase(s1))
            return "audio/x-midi";
        if("mif".equalsIgnoreCase(s1))
            return "application/x-mif";
        if("mov".equalsIgnoreCase(s1))
            return "video/quicktime";
        if("movie".equalsIgnoreCase(s1))
            return "video/x-sgi-movie";
        // The "mp" prefixes are split by media: "mp1", "mp2", "mp3", "mpa" and "mpega" give
        // "audio/x-mpeg", while "mpe", "mpeg" and "mpg" give "video/mpeg" and "mpv2" gives
        // "video/mpeg2".
        if("mp1".equalsIgnoreCase(s1))
            return "audio/x-mpeg";
        if("mp2".equalsIgnoreCase(s1))
            return "audio/x-mpeg";
        if("mp3".equalsIgnoreCase(s1))
            return "audio/x-mpeg";
        if("mpa".equalsIgnoreCase(s1))
            return "audio/x-mpeg";
        if("mpe".equalsIgnoreCase(s1))
            return "video/mpeg";
        if("mpeg".equalsIgnoreCase(s1))
            return "video/mpeg";
        if("mpega".equalsIgnoreCase(s1))
            return "audio/x-mpeg";
        if("mpg".equalsIgnoreCase(s1))
            return "video/mpeg";
        if("mpv2".equalsIgnoreCase(s1))
            return "video/mpeg2";
        if("ms".equalsIgnoreCase(s1))
            return "application/x-wais-source";
        if("nc".equalsIgnoreCase(s1))
            return "application/x-netcdf";
        if("oda".equalsIgnoreCase(s1))
            return "application/oda";
        if("pbm".equalsIgnoreCase(s1))
            return "image/x-portable-bitmap";
        if("pct".equalsIgnoreCase(s1))
            return "image/pict";
        if("pdf".equalsIgnoreCase(s1))
            return "application/pdf";
        if("pgm".equalsIgnoreCase(s1))
            return "image/x-portable-graymap";
        if("pic".equalsIgnoreCase(s1))
            return "image/pict";
        if("pict".equalsIgnoreCase(s1))
            return "image/pict";
        if("pls".equalsIgnoreCase(s1))
            return "audio/x-scpls";
        if("png".equalsIgnoreCase(s1))
            return "image/png";
        if("pnm".equalsIgnoreCase(s1))
            return "image/x-portable-anymap";
        if("pnt".equalsIgnoreCase(s1))
            return "image/x-macpaint";
        if("ppm".equalsIgnoreCase(s1))
            return "image/x-portable-pixmap";
        if("ps".equalsIgnoreCase(s1))
            return "application/postscript";
        if("psd".equalsIgnoreCase(s1))
            return "image/x-photoshop";
        if("qt".equalsIgnoreCase(s1))
            return "video/quicktime";
        if("qti".equalsIgnoreCase(s1))
            return "image/x-quicktime";
        if("qtif".equalsIgnoreCase(s1))
            return "image/x-quicktime";
        if("ras".equalsIgnoreCase(s1))
            return "image/x-cmu-raster";
        if("rgb".equalsIgnoreCase(s1))
            return "image/x-rgb";
        // Only "rm" is listed for this type; any other extension that is not in the table falls to
        // the final default.
        if("rm".equalsIgnoreCase(s1))
            return "application/vnd.rn-realmedia";
        if("roff".equalsIgnoreCase(s1))
            return "application/x-troff";
        if("rtf".equalsIgnoreCase(s1))
            return "application/rtf";
        if("rtx".equalsIgnoreCase(s1))
            return "text/richtext";
        if("sh".equalsIgnoreCase(s1))
            return "application/x-sh";
        if("shar".equalsIgnoreCase(s1))
            return "application/x-shar";
        if("smf".equalsIgnoreCase(s1))
            return "audio/x-midi";
        if("sit".equalsIgnoreCase(s1))
            return "application/x-stuffit";
        if("snd".equalsIgnoreCase(s1))
            return "audio/basic";
        if("src".equalsIgnoreCase(s1))
            return "application/x-wais-source";
        if("sv4cpio".equalsIgnoreCase(s1))
            return "application/x-sv4cpio";
        if("sv4crc".equalsIgnoreCase(s1))
            return "application/x-sv4crc";
        if("swf".equalsIgnoreCase(s1))
            return "application/x-shockwave-flash";
        // The single letter "t", like "tr" and "roff", maps to the plain troff type, while "man"
        // and "me" above have their own troff subtypes.
        if("t".equalsIgnoreCase(s1))
            return "application/x-troff";
        if("tar".equalsIgnoreCase(s1))
            return "application/x-tar";
        if("tcl".equalsIgnoreCase(s1))
            return "application/x-tcl";
        if("tex".equalsIgnoreCase(s1))
            return "application/x-tex";
        if("texi".equalsIgnoreCase(s1))
            return "application/x-texinfo";
        if("texinfo".equalsIgnoreCase(s1))
            return "application/x-texinfo";
        if("tif".equalsIgnoreCase(s1))
            return "image/tiff";
        if("tiff".equalsIgnoreCase(s1))
            return "image/tiff";
        if("tr".equalsIgnoreCase(s1))
            return "application/x-troff";
        if("tsv".equalsIgnoreCase(s1))
            return "text/tab-separated-values";
        if("txt".equalsIgnoreCase(s1))
            return "text/plain";
        if("ulw".equalsIgnoreCase(s1))
            return "audio/basic";
        if("ustar".equalsIgnoreCase(s1))
            return "application/x-ustar";
        if("xbm".equalsIgnoreCase(s1))
            return "image/x-xbitmap";
        // "xml" and "xsl" both return "text/xml", so stylesheets are reported with the same type
        // as XML data.
        if("xml".equalsIgnoreCase(s1))
            return "text/xml";
        if("xpm".equalsIgnoreCase(s1))
            return "image/x-xpixmap";
        if("xsl".equalsIgnoreCase(s1))
            return "text/xml";
        if("xwd".equalsIgnoreCase(s1))
            return "image/x-xwindowdump";
        // These entries come after "xwd" and are not in alphabetical order. Order only matters
        // when two branches test the same extension, and none do, so this ordering does not change
        // any result.
        if("wav".equalsIgnoreCase(s1))
            return "audio/x-wav";
        if("svg".equalsIgnoreCase(s1))
            return "image/svg+xml";
        // The compressed "svgz" form returns the same "image/svg+xml" type as plain "svg".
        if("svgz".equalsIgnoreCase(s1))
            return "image/svg+xml";
        if("wbmp".equalsIgnoreCase(s1))
            return "image/vnd.wap.wbmp";
        if("wml".equalsIgnoreCase(s1))
            return "text/vnd.wap.wml";
        if("wmlc".equalsIgnoreCase(s1))
            return "application/vnd.wap.wmlc";
        if("wmls".equalsIgnoreCase(s1))
            return "text/vnd.wap.wmlscript";
        if("wmlscriptc".equalsIgnoreCase(s1))
            return "application/vnd.wap.wmlscriptc";
        if("wrl".equalsIgnoreCase(s1))
            return "x-world/x-vrml";
        // The key here is upper case, but the test ignores case, so both "file.Z" and "file.z"
        // return "application/x-compress".
        if("Z".equalsIgnoreCase(s1))
            return "application/x-compress";
        // The else branch is the catch-all: any extension not listed, such as "webp" in
        // "photo.webp", returns "application/octet-stream", the same value used for names without
        // a dot.
        if("zip".equalsIgnoreCase(s1))
            return "application/zip";
        else
            return "application/octet-stream";
    }
}
