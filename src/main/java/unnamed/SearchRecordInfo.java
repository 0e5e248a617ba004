package unnamed;

/**
 * A game of the gift search's GAME_DATA: the same record as {@link JsonRecordInfo}, which the
 * gift search screen lists it as.
 */
public class SearchRecordInfo extends JsonRecordInfo {
}
