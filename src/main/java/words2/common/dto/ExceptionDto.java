package words2.common.dto;

import java.io.Serializable;

// Error body sent by the server: {"type": "<ExceptionTypeDto>", "data": "<string or null>"}.
public class ExceptionDto implements Serializable {
    private ExceptionTypeDto type;
    private String data;

    public ExceptionDto(ExceptionTypeDto type, String data) {
        this.type = type;
        this.data = data;
    }

    public ExceptionDto() {}

    public ExceptionTypeDto getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
