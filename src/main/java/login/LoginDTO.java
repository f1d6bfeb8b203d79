package login;

/**
 * The signed-in user of a request; the reports only carry it.
 */
public class LoginDTO {
}
