package app.core;

/**
 * Supplies six int values by position; no ranges are fixed here.
 */
public interface ValueSource {

    int getFifthValue();

    int getFirstValue();

    int getFourthValue();

    int getSecondValue();

    int getSixthValue();

    int getThirdValue();
}
