/*
 * Stand-in for the platform's account-policy API (part of the game's server, not rebuilt here):
 * keeps, per account, the birth date given for the funds settlement policy and the registered
 * phone numbers, and answers the policy lists and validations from them.
 *
 * Funds settlement (policy code 2502, V2 type 3): with no birth date given it answers 2502 (V2
 * status 0), for an account under ADULT_AGE 2503 (status 2, isSubscription 2) and for an adult
 * 2504 (status 1, isSubscription 1). Phone number (policy code 2505, V2 type 1): "get" answers 2505
 * when the number is registered and 2501 when it is not; "put" and "delete" answer 2501 when they
 * changed the registration and 2505 when there was nothing to change. The terms of 2505 count as
 * agreed while the account has a registered number.
 */
package stubs.server;

import static stubs.server.NXToyLocalServer.map;

import com.google.gson.JsonObject;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PolicyRoutes {
    private static final int FUNDS_SETTLEMENT = 2502;
    private static final int PHONE_NUMBER = 2505;
    private static final int ADULT_AGE = 20;
    private static final List<String> FUNDS_TERMS = Arrays.asList("Monthly purchase limits by age");
    private static final List<String> PHONE_TERMS = Arrays.asList("Collection and use of the phone number");

    private final Map<Long, YearMonth> birthDates = new HashMap<>();
    private final Map<Long, Set<String>> phoneNumbers = new HashMap<>();

    static void register(NXToyLocalServer server) {
        PolicyRoutes routes = new PolicyRoutes();
        server.bolt("/policy/get", true, (account, body) ->
                map("policy", routes.policiesV1(account.npsn, body.get("category").getAsString())));
        server.bolt("/policy/list", true, (account, body) -> map("policyList", routes.policiesV2(account.npsn)));
        server.bolt("/policy/validate", true, (account, body) ->
                map("code", routes.validate(account.npsn, body.get("code").getAsInt(), body.getAsJsonObject("options"))));
        server.bolt("/policy/fundsSettlement/put", true, (account, body) ->
                map("isSubscription", routes.putBirthDate(account.npsn, body.get("birthDate").getAsString()) == 2504 ? 1 : 2));
    }

    /** The V1 list of a category; a category with no policies gives an empty list. */
    private List<Object> policiesV1(long npsn, String category) {
        List<Object> policies = new ArrayList<>();
        if (category.equals("purchase")) {
            policies.add(map("code", fundsCode(npsn), "terms", FUNDS_TERMS, "isTermsAgree", birthDates.containsKey(npsn) ? 1 : 0));
        } else if (category.equals("terms")) {
            policies.add(map("code", PHONE_NUMBER, "terms", PHONE_TERMS, "isTermsAgree", phones(npsn).isEmpty() ? 0 : 1));
        }
        return policies;
    }

    private List<Object> policiesV2(long npsn) {
        int fundsCode = fundsCode(npsn);
        return Arrays.asList(
                map("type", 1, "status", phones(npsn).isEmpty() ? 2 : 1, "termsList", PHONE_TERMS),
                map("type", 3, "status", fundsCode == 2504 ? 1 : fundsCode == 2503 ? 2 : 0, "termsList", FUNDS_TERMS));
    }

    private int validate(long npsn, int code, JsonObject options) {
        if (code == FUNDS_SETTLEMENT) {
            return putBirthDate(npsn, options.get("yyyyMM").getAsString());
        } else if (code != PHONE_NUMBER) {
            throw new NXToyLocalServer.ApiError(400, 4103, "Unknown policy code " + code + ".");
        }
        String phone = options.get("phone").getAsString();
        String method = options.get("method").getAsString();
        if (!phone.matches("\\+?[0-9-]{6,}")) {
            throw new NXToyLocalServer.ApiError(400, 4101, "Invalid phone number.");
        }
        Set<String> phones = phones(npsn);
        switch (method) {
            case "get":
                return phones.contains(phone) ? 2505 : 2501;
            case "put":
                return phones.add(phone) ? 2501 : 2505;
            case "delete":
                return phones.remove(phone) ? 2501 : 2505;
            default:
                throw new NXToyLocalServer.ApiError(400, 4102, "Unknown method " + method + ".");
        }
    }

    /** Keeps a birth date given as yyyyMM and answers 2503 under ADULT_AGE, 2504 from it on. */
    private int putBirthDate(long npsn, String yyyyMM) {
        YearMonth birthDate;
        try {
            birthDate = YearMonth.parse(yyyyMM, DateTimeFormatter.ofPattern("yyyyMM"));
        } catch (RuntimeException e) {
            birthDate = null;
        }
        if (birthDate == null || birthDate.isAfter(YearMonth.now())) {
            throw new NXToyLocalServer.ApiError(400, 4100, "Invalid birth date.");
        }
        birthDates.put(npsn, birthDate);
        return fundsCode(npsn);
    }

    private int fundsCode(long npsn) {
        YearMonth birthDate = birthDates.get(npsn);
        if (birthDate == null) {
            return FUNDS_SETTLEMENT;
        }
        return birthDate.until(YearMonth.now(), ChronoUnit.MONTHS) >= ADULT_AGE * 12 ? 2504 : 2503;
    }

    private Set<String> phones(long npsn) {
        return phoneNumbers.computeIfAbsent(npsn, key -> new LinkedHashSet<>());
    }
}
