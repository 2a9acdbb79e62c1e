/*
 * Stand-in for the platform's data-migration API (part of the API-server stand-in): an account is
 * given a migration code, as the old device shows it; a code can be validated; and migrating with
 * it moves the caller to the account behind it, which gets a new token. A code is used up by the
 * migration.
 */
package stubs.server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class MigrationRoutes {
    private static final String CODE_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom random = new SecureRandom();
    /** The running server's migration codes and the npsn each one leads to. */
    private static final Map<String, Long> codes = new HashMap<>();

    private MigrationRoutes() {
    }

    static void register(NXToyLocalServer server) {
        synchronized (codes) {
            codes.clear();
        }
        server.bolt("/migration/validate", false, (account, body) -> {
            npsnOf(body.get("mgToken").getAsString(), false);
            return NXToyLocalServer.map();
        });
        server.bolt("/migration", false, (account, body) -> {
            NXToyLocalServer.Account target = server.account(npsnOf(body.get("mgToken").getAsString(), true));
            synchronized (server) {
                target.npToken = UUID.randomUUID().toString();
                target.tokenExpired = false;
            }
            return NXToyLocalServer.map("npsn", target.npsn, "npToken", target.npToken);
        });
    }

    /** Gives the account a new 16-character migration code. */
    public static String issueCode(NXToyLocalServer.Account account) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            code.append(CODE_CHARACTERS.charAt(random.nextInt(CODE_CHARACTERS.length())));
        }
        synchronized (codes) {
            codes.put(code.toString(), account.npsn);
        }
        return code.toString();
    }

    private static long npsnOf(String code, boolean useUp) {
        synchronized (codes) {
            Long npsn = useUp ? codes.remove(code) : codes.get(code);
            if (npsn == null) {
                throw new NXToyLocalServer.ApiError(400, 4101, "The migration code is not valid.");
            }
            return npsn;
        }
    }
}
