/*
 * The ways an account can sign in: as a guest or through Google.
 */
package words2.common.dto;

public enum AuthenticationTypeDto {
    GUEST, GOOGLE
}
