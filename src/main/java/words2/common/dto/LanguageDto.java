package words2.common.dto;

// Lower-case constants: the names travel in URLs and JSON as they are.
public enum LanguageDto {
    en1, en2, hu, ru, sk, ro, da, es
}
