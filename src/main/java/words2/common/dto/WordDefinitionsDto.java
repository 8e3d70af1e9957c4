package words2.common.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WordDefinitionsDto implements Serializable {
    // Empty when the word is not found.
    public List<WordDefinitionDto> definitions = new ArrayList<>();
    // Non-null whenever definitions is non-empty.
    public String sourceAttribution;

    public WordDefinitionsDto() {}

    // definition and attributionText are rendered as HTML.
    public static class WordDefinitionDto implements Serializable {
        public String partOfSpeech;
        public String definition;
        public String attributionText;

        public WordDefinitionDto(String partOfSpeech, String definition, String attributionText) {
            this.partOfSpeech = partOfSpeech;
            this.definition = definition;
            this.attributionText = attributionText;
        }

        public WordDefinitionDto() {}
    }
}
