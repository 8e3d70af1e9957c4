/*
 * Serializable room reference that holds either an id alone, with roomDto null, or a RoomDto whose
 * id becomes roomId.
 */
package app.room

import java.io.Serializable
import words2.common.dto.RoomDto

class RoomRef : Serializable {

    val roomId: Long
    val roomDto: RoomDto?

    constructor(roomId: Long) {
        this.roomId = roomId
        roomDto = null
    }

    constructor(roomDto: RoomDto) {
        roomId = roomDto.id
        this.roomDto = roomDto
    }
}
