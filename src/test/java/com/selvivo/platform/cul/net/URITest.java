/*
 * JUnit tests for URI covering parsing, building from a scheme and part or from separate parts,
 * resolving references against a base, copying, conversion from java.net.URL, equality, hashing,
 * printing and serialization. Each failure case goes through assertMalformed, which checks the
 * error code and the string the exception reports.
 */
package com.selvivo.platform.cul.net;

import static com.selvivo.platform.cul.net.MalformedURIException.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class URITest {

    /**
     * Requires the call to throw MalformedURIException, then checks its code and that getURI
     * returns the offending text; for a scheme and part this is the joined text, so "http" and ""
     * report "http:".
     */
    private static void assertMalformed(int code,String given,org.junit.function.ThrowingRunnable call) {
        MalformedURIException e = assertThrows(MalformedURIException.class,call);
        assertEquals(code,e.getCode());
        assertEquals(given,e.getURI());
    }

    @Test
    public void parsesAbsoluteURI() throws Exception {
        URI uri = new URI("http://a.org/x/y?q=1");
        assertEquals("http",uri.getDomainName());
        // The domain identifier is everything after the first colon, leading "//" included.
        assertEquals("//a.org/x/y?q=1",uri.getDomainIdentifier());
        assertEquals("http://a.org/x/y?q=1",uri.getOriginalURI());
        assertTrue(uri.isGeneric());
        assertEquals("a.org",uri.getAuthority());
        assertEquals("/x/y",uri.getPath());
        assertEquals("q=1",uri.getQuery());
        // A scheme-specific part without a leading "//" is not generic.
        assertFalse(new URI("mailto:a@b.org").isGeneric());
    }

    @Test
    public void rejectsMalformedURI() {
        assertMalformed(NO_SCHEME_SPECIFIED,"noscheme",() -> new URI("noscheme"));
        // The colon at position zero leaves an empty scheme, which counts as none.
        assertMalformed(NO_SCHEME_SPECIFIED,":x",() -> new URI(":x"));
        assertMalformed(NO_SCHEME_SPECIFIC_SPECIFIED,"http:",() -> new URI("http:"));
        assertMalformed(NO_AUTHORITY_SPECIFIED,"http://",() -> new URI("http://"));
        // A host with neither path nor query is rejected when parsed as one string.
        assertMalformed(NO_SCHEME_SPECIFIC_SPECIFIED,"http://host",() -> new URI("http://host"));
    }

    @Test
    public void buildsFromSchemeAndPart() throws Exception {
        URI uri = new URI("http","//a.org/x?q");
        assertEquals(new URI("http://a.org/x?q"),uri);
        assertEquals("/x",uri.getPath());
        // Through the two-argument constructor, a host followed directly by a query is accepted.
        URI host = new URI("http","//host?q");
        assertEquals("host",host.getAuthority());
        assertEquals("q",host.getQuery());
        assertEquals("http://host?q",new URI(host).toString());
        // Resolving against a base with no path inserts the root slash, giving "/d".
        assertEquals("http://host/d",new URI(host,"d").toString());
        assertMalformed(NO_SCHEME_SPECIFIC_SPECIFIED,"http:",() -> new URI("http",""));
        assertMalformed(NO_AUTHORITY_SPECIFIED,"http://",() -> new URI("http","//"));
    }

    @Test
    public void resolvesRelativeReference() throws Exception {
        URI base = new URI("http://a.org/x/y/z");
        // Merging drops the base's last segment "z" to give "/x/y/../d", and ".." then removes
        // "y", leaving "/x/d".
        URI uri = new URI(base,"../d");
        assertEquals("http://a.org/x/d",uri.toString());
        assertEquals("a.org",uri.getAuthority());
        assertEquals("/x/d",uri.getPath());
        assertEquals("http://a.org/x/y/d",new URI(base,"./d").toString());
        assertEquals("http://a.org/p",new URI(base,"/p").toString());
        // A reference starting with "//" keeps only the base scheme; a full URI replaces the base.
        assertEquals("http://b.org/p",new URI(base,"//b.org/p").toString());
        assertEquals("ftp://c.org/f",new URI(base,"ftp://c.org/f").toString());
    }

    @Test
    public void resolvesQueryRootAndDotSegments() throws Exception {
        URI base = new URI("http://a.org/x/y/z?q");
        // The base query "q" is never carried into a resolved result.
        URI abs = new URI(base,"/abs/p?k=v");
        assertEquals("http://a.org/abs/p?k=v",abs.toString());
        assertEquals("/abs/p",abs.getPath());
        assertEquals("k=v",abs.getQuery());
        URI rel = new URI(base,"d?k=v");
        assertEquals("http://a.org/x/y/d?k=v",rel.toString());
        assertEquals("/x/y/d",rel.getPath());
        // Dot segments inside the reference's query are left as written.
        assertEquals("http://a.org/x/d?a=./b",new URI(base,"../d?a=./b").toString());
        assertEquals("http://a.org/",new URI(base,"/").toString());
        // "d." is an ordinary segment, while "." alone resolves to the directory with a trailing
        // slash.
        assertEquals("http://a.org/x/y/d.",new URI(base,"d.").toString());
        assertEquals("http://a.org/x/y/",new URI(base,".").toString());
    }

    @Test
    public void rejectsUnresolvableReference() throws Exception {
        URI base = new URI("http://a.org/x");
        URI mail = new URI("mailto:a@b.org");
        // A non-generic base has no path to merge a relative reference into.
        assertMalformed(BASE_NON_GENERIC_AND_RELATIVE_NO_AUTHORITY,"d",() -> new URI(mail,"d"));
        // Errors raised while parsing the reference report the reference, not the base.
        assertMalformed(NO_SCHEME_SPECIFIED,":d",() -> new URI(base,":d"));
        assertMalformed(NO_SCHEME_SPECIFIC_SPECIFIED,"ftp:",() -> new URI(base,"ftp:"));
        assertMalformed(NO_AUTHORITY_SPECIFIED,"ftp://",() -> new URI(base,"ftp://"));
        assertMalformed(NO_SCHEME_SPECIFIC_SPECIFIED,"ftp://c.org",() -> new URI(base,"ftp://c.org"));
    }

    @Test
    public void copiesURI() throws Exception {
        URI generic = new URI("http://a.org/x?q");
        URI mail = new URI("mailto:a@b.org");
        // Copying yields an equal URI for both generic and non-generic sources.
        assertEquals(generic,new URI(generic));
        assertEquals(mail,new URI(mail));
    }

    @Test
    public void buildsFromParts() {
        // A path without a leading slash gets one, and a null query omits the "?".
        assertEquals("http://a.org/x/y?q=1",new URI("http","a.org","x/y","q=1").toString());
        assertEquals("http://a.org/x",new URI("http","a.org","/x",null).toString());
    }

    @Test
    public void convertsURL() throws Exception {
        URI uri = new URI(new java.net.URL("http://h.org:8080/a/b?x=1"));
        assertEquals("http://h.org:8080/a/b?x=1",uri.toString());
        // A port stays in the authority, and is absent when the URL has none.
        assertEquals("h.org:8080",uri.getAuthority());
        assertEquals("/a/b",uri.getPath());
        assertEquals("x=1",uri.getQuery());
        assertEquals("h.org",new URI(new java.net.URL("http://h.org/a")).getAuthority());
    }

    @Test
    public void convertsURLWithoutPathOrWithFragment() throws Exception {
        URI bare = new URI(new java.net.URL("http://h.org"));
        assertEquals("http://h.org",bare.toString());
        assertEquals("h.org",bare.getAuthority());
        assertEquals("http://h.org/d",new URI(bare,"d").toString());
        URI uri = new URI(new java.net.URL("http://h.org:8080/a/b?x=1#frag"));
        assertEquals("http://h.org:8080/a/b?x=1#frag",uri.toString());
        assertEquals(new URI("http://h.org:8080/a/b?x=1#frag"),uri);
        assertEquals("/a/b",uri.getPath());
        // The query reaches to the end of the string, so it includes the fragment.
        assertEquals("x=1#frag",uri.getQuery());
        assertEquals("http://h.org/a#f",new URI(new java.net.URL("http://h.org/a#f")).toString());
    }

    @Test
    public void tellsAbsoluteFromRelative() {
        assertTrue(URI.isAbsolute("http:x"));
        assertFalse(URI.isAbsolute("x/y"));
        // An absolute string needs a non-empty scheme before its colon.
        assertFalse(URI.isAbsolute(":x"));
    }

    @Test
    public void comparesHashesAndPrints() throws Exception {
        URI uri = new URI("http://a.org/x");
        URI same = new URI("http","//a.org/x");
        // Equality and hashing follow the value, so the same URI built two ways matches.
        assertEquals(uri,same);
        assertEquals(uri.hashCode(),same.hashCode());
        assertNotEquals(uri,new URI("ftp://a.org/x"));
        assertNotEquals(uri,new URI("http://a.org/y"));
        assertEquals("http://a.org/x",uri.toString());
    }

    @Test
    public void survivesSerialization() throws Exception {
        URI uri = new URI("http://a.org/x?q");
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // Closing the stream flushes its buffer before the bytes are read back.
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(uri);
        }
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals(uri,in.readObject());
        }
    }
}
