/*
 * Command-line demo: parses the first argument as a URI, prints it with its scheme, authority,
 * path and query, then resolves each later argument against that base and prints each result the
 * same way.
 */
import com.selvivo.platform.cul.net.MalformedURIException;
import com.selvivo.platform.cul.net.URI;

/**
 * Parses its first argument and resolves each further argument against it.
 */
public class UriExample {

    public static void main(String[] args) {
        try {
            URI base = new URI(args[0]);
            print(base);
            // A malformed argument ends the loop, so no later arguments are printed.
            for (int i = 1; i < args.length; i++)
                print(new URI(base,args[i]));
        }
        catch (MalformedURIException e) {
            // The code tells which parsing rule failed, which the message alone may not.
            System.out.println("code " + e.getCode() + ": " + e.getMessage());
        }
    }

    private static void print(URI uri) {
        System.out.println(uri);
        System.out.println("  scheme:    " + uri.getDomainName());
        System.out.println("  authority: " + uri.getAuthority());
        System.out.println("  path:      " + uri.getPath());
        System.out.println("  query:     " + uri.getQuery());
    }
}
