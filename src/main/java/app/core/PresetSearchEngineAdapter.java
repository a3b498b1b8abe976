package app.core;

/**
 * A preset search engine seen as a SearchEngine.
 */
final class PresetSearchEngineAdapter implements SearchEngine {
    private final PresetSearchEngine engine;

    PresetSearchEngineAdapter(PresetSearchEngine engine) {
        this.engine = engine;
    }

    @Override
    public String getName() {
        return engine.getName();
    }
}
