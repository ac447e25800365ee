package controlfile;

/**
 * The receipt check's answer: code 200 means valid, 1014 a purchase already used, anything else
 * a failure.
 */
public class VerifyResponse {
    public int code;
    public String msg;
}
