package app.core;

/**
 * One API that a doorman token request asks for: a category ("lorsp") and its service ("ur").
 */
public final class DoormanService {
    final String category;
    final String service;

    public DoormanService(String category, String service) {
        this.category = category;
        this.service = service;
    }
}
