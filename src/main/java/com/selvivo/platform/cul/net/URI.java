/*
 * Parses and builds URIs as a scheme plus a scheme-specific part, and splits generic ones, whose
 * part starts with "//", into authority, path and query. Strings parsed by createURI, or "//"
 * relatives copied as they are, are only marked pending (isGeneric -1); getAuthority, getPath and
 * getQuery run initGeneric on first use. The URL, component and base-plus-relative constructors
 * fill the pieces at once. Equality compares scheme and part, while the hash uses part alone.
 */
package com.selvivo.platform.cul.net;

/**
 *
 *  This class represents a URI as defined by RFC2396
*/
public class URI implements java.io.Serializable {

    public URI(String value) throws com.selvivo.platform.cul.net.MalformedURIException {
        createURI(value);
    }

    protected void createURI(String uri) throws com.selvivo.platform.cul.net.MalformedURIException{
        int cp = uri.indexOf(':');
        if (cp <= 0)
            throw new com.selvivo.platform.cul.net.MalformedURIException(uri,"No scheme has been specified.",com.selvivo.platform.cul.net.MalformedURIException.NO_SCHEME_SPECIFIED);

        String sch = uri.substring(0,cp);
        String ssp = uri.substring(cp + 1);

        if (ssp.length() == 0)
            throw new com.selvivo.platform.cul.net.MalformedURIException(uri,"No scheme specific part has been specified.",com.selvivo.platform.cul.net.MalformedURIException.NO_SCHEME_SPECIFIC_SPECIFIED);

        byte isgen = 0;

        if (ssp.startsWith("//")) {
            if (ssp.length() == 2)
                throw new com.selvivo.platform.cul.net.MalformedURIException(uri,"No authority specified.",com.selvivo.platform.cul.net.MalformedURIException.NO_AUTHORITY_SPECIFIED);
            // A "//" part must hold another slash after the authority, so "//host" alone is
            // rejected while "//host/" passes.
            if (ssp.indexOf('/',2) < 2)
                throw new com.selvivo.platform.cul.net.MalformedURIException(uri, "No scheme specific slash has been specified.",com.selvivo.platform.cul.net.MalformedURIException.NO_SCHEME_SPECIFIC_SPECIFIED);
            isgen = -1;
        }

        original = uri;
        scheme   = sch;
        part     = ssp;
        authority  = null;
        path     = null;
        query    = null;
        isGeneric  = isgen;
    }

    /**
     * Takes scheme and part as given; here a "//" part needs only something after the slashes, not
     * a further slash.
     */
    public URI(String schm,String ssp) throws com.selvivo.platform.cul.net.MalformedURIException {
        original = schm + ":" + ssp;
        isGeneric = 0;
        scheme = schm;
        part   = ssp;
        if (ssp.length() == 0)
            throw new com.selvivo.platform.cul.net.MalformedURIException(original,"No scheme specific part has been specified.",com.selvivo.platform.cul.net.MalformedURIException.NO_SCHEME_SPECIFIC_SPECIFIED);
        authority = null;
        path    = null;
        query   = null;
        if (ssp.startsWith("//")) {
            if (ssp.length() == 2)
                throw new com.selvivo.platform.cul.net.MalformedURIException(original,"No authority specified.",com.selvivo.platform.cul.net.MalformedURIException.NO_AUTHORITY_SPECIFIED);
            isGeneric = -1;
        }
    }

    /**
     * Resolves relative against baseID. A "//" reference keeps the base's scheme and is parsed
     * lazily, and one with a colon after index 0 is taken as absolute. Otherwise the base must be
     * generic, and the result's authority, path and query are built at once.
     */
    public URI(URI baseID,String relative) throws com.selvivo.platform.cul.net.MalformedURIException {
        original = relative;

        if (relative.startsWith("//")) {
            scheme = baseID.getDomainName();
            isGeneric = -1;
            part = relative;
            return;
        }
        int ci = relative.indexOf(':');
        if (ci < 0) {
            scheme = baseID.getDomainName();
            // Without an authority of its own, a relative needs the base's, and a non-generic base
            // has none.
            if (! baseID.isGeneric())
                throw new com.selvivo.platform.cul.net.MalformedURIException(original,"Cannot create a URI where base is non-generic and relative does not have an authority",com.selvivo.platform.cul.net.MalformedURIException.BASE_NON_GENERIC_AND_RELATIVE_NO_AUTHORITY);
            isGeneric = 1;
            // A path starting with '/' replaces the base path but keeps the base's authority.
            if (relative.charAt(0) == '/') {
                if (relative.startsWith("//")) {
                    int si = relative.indexOf('/',2);
                    if (si < 0)
                        throw new com.selvivo.platform.cul.net.MalformedURIException(original,"No schem specific part",com.selvivo.platform.cul.net.MalformedURIException.NO_SCHEME_SPECIFIC_SPECIFIED);
                    else if (si < 3)
                        throw new com.selvivo.platform.cul.net.MalformedURIException(original,"No authority specified",com.selvivo.platform.cul.net.MalformedURIException.NO_AUTHORITY_SPECIFIED);
                    else if (si >= relative.length() - 1)
                        throw new com.selvivo.platform.cul.net.MalformedURIException(original,"No scheme specific part",com.selvivo.platform.cul.net.MalformedURIException.NO_SCHEME_SPECIFIC_SPECIFIED);
                     
                    authority = relative.substring(2,si);
                    path = relative.substring(si);
                }
                else {
                    path = relative;
                    authority = baseID.getAuthority();
                }
            }
            else {
                authority = baseID.getAuthority();
                path = baseID.getPath();
                if (path.length() > 0 && path.charAt(path.length() - 1) == '/') {
                    //leave the path alone
                }
                else {
                    int pi = path.lastIndexOf('/');
                    // A base path with no slash past index 0, such as "/x" or "", falls back to the
                    // root "/".
                    if (pi > 0)
                        path = path.substring(0,pi + 1);
                    else
                        path = "/";
                }
                path = path + relative;
                // The base's query is dropped, and any query in relative is split off just below.
                query = null;
            }
            // The query is split off first, so the ./ and .. removal leaves it alone.
            int qi = path.indexOf('?');
            if (qi >= 0) {
                query = path.substring(qi + 1);
                path  = path.substring(0,qi);
            }
            //strip ./ segments out of the path
            char[] pc = new char[path.length()];
            path.getChars(0,path.length(),pc,0);
            StringBuffer sb = new StringBuffer();
            int ei = 0;
            // Skips each "./" that starts a segment, and the index check keeps pc[ei + 1] in
            // range; "/a/c/./d/../e" becomes "/a/c/d/../e".
            while (ei < pc.length) {
                if ((ei == 0 || pc[ei - 1] == '/') && pc[ei]   == '.' && (ei < pc.length - 1) && pc[ei + 1] == '/') {
                    ei += 2;
                }
                else
                    sb.append(pc[ei++]);
            }
            // A trailing "." segment is trimmed, so "/a/." ends as "/a/" while "/a/d." is kept.
            if (sb.length() > 1 && sb.charAt(sb.length() - 1) == '.' && sb.charAt(sb.length() - 2) == '/')
                sb.setLength(sb.length() - 1);
            path = sb.toString();
            //strip .. out of the path
            int pi;
            int si = -1;
            // Each pass removes the first "/../" together with the segment before it: in
            // "/a/c/d/../e" pi is 6 and si is 4, giving "/a/c/e". The test is > 0, so a "/../" at
            // index 0 ends the loop and stays in the path.
            while ((pi = path.indexOf("/../")) > 0) {
                si = path.lastIndexOf('/',pi - 1);
                if (si > -1) {
                    path = path.substring(0,si + 1) + path.substring(pi + 4);
                }
            }
            // Part is rebuilt from the resolved pieces, and isGeneric is already 1, so no lazy
            // parse follows.
            if (query == null)
                part      = "//" + authority + path;
            else
                part      = "//" + authority + path + '?' + query;
        }
        else if (ci == 0)
            throw new com.selvivo.platform.cul.net.MalformedURIException(original,"No scheme specified.",com.selvivo.platform.cul.net.MalformedURIException.NO_SCHEME_SPECIFIED);
        else {
            // Applies the same checks as createURI to relative, taken as an absolute URI; the base
            // is not used.
            scheme = original.substring(0,ci);
            part   = original.substring(ci + 1);
            if (part.length() == 0)
                throw new com.selvivo.platform.cul.net.MalformedURIException(original,"No scheme specific part has been specified.",com.selvivo.platform.cul.net.MalformedURIException.NO_SCHEME_SPECIFIC_SPECIFIED);
            authority = null;
            path    = null;
            query   = null;
            if (part.startsWith("//")) {
                isGeneric = -1;
                if (part.length() == 2)
                    throw new com.selvivo.platform.cul.net.MalformedURIException(original,"No authority specified.",com.selvivo.platform.cul.net.MalformedURIException.NO_AUTHORITY_SPECIFIED);
                
                else if (part.indexOf('/',2) < 2)
                    throw new com.selvivo.platform.cul.net.MalformedURIException(original, "No scheme specific slash has been specified.",com.selvivo.platform.cul.net.MalformedURIException.NO_SCHEME_SPECIFIC_SPECIFIED);
            }
        }
    }

    /**
     * A generic source is read through its accessors, which parse it if it is pending, and
     * setGeneric rebuilds part; a non-generic source keeps its scheme and part as they are.
     */
    public URI(URI uri) {
        if (! uri.isGeneric()) {
            scheme = uri.getDomainName();
            part   = uri.getDomainIdentifier();
            original = scheme + ':' + part;
            isGeneric = 0;
        }
        else {
            setGeneric(uri.getDomainName(),uri.getAuthority(),uri.getPath(),uri.getQuery());
        }
    }
    /**
     * Puts a leading '/' on the path if it is missing; qy may be null, meaning no query.
     */
    public URI(String schm,String auth,String sp,String qy) {
        if (sp.charAt(0) != '/')
            sp = '/' + sp;
        setGeneric(schm,auth,sp,qy);
    }

    /**
     * Fills every piece at once and marks the URI as parsed, so the accessors never call
     * initGeneric on it.
     */
    private void setGeneric(String schm,String auth,String sp,String qy) {
        isGeneric = 1;
        scheme = schm;
        if (qy == null)
            part = "//" + auth + sp;
        else
            part = "//" + auth + sp + '?' + qy;
        authority = auth;
        path      = sp;
        query     = qy;
        original = scheme + ':' + part;
    }

    public URI(java.net.URL url) {
        scheme    = url.getProtocol();
        isGeneric  = 1;
        int pi     = url.getPort();
        if (pi != -1) {
            authority = url.getHost() + ":" + pi;
        }
        else
            authority = url.getHost();
        String p = url.getFile();
        if (p.length() > 1 && p.charAt(0) != '/')
            p = "/" + p;
        String ref  = url.getRef();
        // The fragment is added before the query is split off, so it ends the query when there is
        // one and the path otherwise, as when the URL's string is parsed.
        if (ref != null)
            p = p + "#" + ref;
        //query processing
        int qi     = p.indexOf('?');
        if (qi >= 0) {
            query     = p.substring(qi + 1);
            p        = p.substring(0,qi);
        }
        path = p;

        if (query == null)
            part = "//" + authority + path;
        else
            part = "//" + authority + path + '?' + query;
        
        original   = scheme + ':' + part;
    }

    /**
     * Called by the accessors while isGeneric is -1, when part starts with "//". Example: "//h?x"
     * gives authority "h", path "" and query "x".
     */
    private void initGeneric() {
        isGeneric = 1;

        // Searches from index 2 to skip the leading "//"; with no slash the authority ends at the
        // '?' or the end of part, and the path is empty.
        int si = part.indexOf('/',2);
        if (si < 0)
            si = part.indexOf('?');
        if (si < 0)
            si = part.length();
        if (si >= 2) {
            authority = part.substring(2,si);
            int ci = part.indexOf('?',si);
            if (ci >= 0) {
                path = part.substring(si,ci);
                query = part.substring(ci + 1);
            }
            else
                path = part.substring(si);
        }
    }

    public String getOriginalURI() {
        return original;
    }

    /**
     * Uses the same test as createURI: a ':' after index 0 makes a string count as absolute.
     */
    public static boolean isAbsolute(String uri) {
        return uri.indexOf(':') > 0;
    }

    public String getDomainName() {
        return scheme;
    }

    public String getDomainIdentifier() {
        return part;
    }
    public boolean isGeneric() {
        return isGeneric != 0;
    }
    /**
     * The three accessors parse a pending generic URI on first use; for a non-generic URI they
     * return null.
     */
    public String getAuthority() {
        if (isGeneric < 0)
            initGeneric();
        return authority;
    }

    public String getPath() {
        if (isGeneric < 0)
            initGeneric();
        return path;
    }

    public String getQuery() {
        if (isGeneric < 0)
            initGeneric();
        return query;
    }

    /**
     * Joins scheme and part rather than returning original, so for a resolved relative URI this is
     * the full resolved form.
     */
    public String toString() {
        return scheme + ':' + part;
    }

    /**
     * Hashes part only, which agrees with equals, since equal URIs share part.
     */
    public int hashCode() {
        return part.hashCode();
    }

    public boolean equals(Object obj) {
        if (obj instanceof URI) {
            URI uri = (URI) obj;
            return scheme.equals(uri.getDomainName()) && part.equals(uri.getDomainIdentifier());
        }
        return false;
    }

    String scheme;
    String part;
    // 0: not generic, 1: generic and parsed, -1: generic, authority/path/query not parsed yet
    byte isGeneric;
    String authority;
    String path;
    String query;
    /**
     * Holds the text given at construction; for the base-plus-relative constructor this is the
     * relative string, not the resolved URI.
     */
    String original;
}
