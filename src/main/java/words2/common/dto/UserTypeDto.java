/*
 * Whether a user is a person or a robot player.
 */
package words2.common.dto;

public enum UserTypeDto {
    HUMAN, ROBOT
}
