/*
 * A field-only record where isTermsAgree is an int flag: 1 means agreed, and any other value does
 * not.
 */
package kr.co.callalin.npaccount.auth.result.model;

import java.util.List;

/**
 * An entry of the V1 policy list as the server sends it: the policy's answer code, the titles of
 * its terms and whether the account agreed to them (1).
 */
public class NXToyPolicy {
    public int code;
    public List<String> terms;
    public int isTermsAgree;
}
