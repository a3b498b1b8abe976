/*
 * Declares three string options bound through ServerOptions.Option annotations: label and
 * class_name are required, parameter is optional, and all start null.
 */
package app.core;

public final class ConfigEntry extends ServerOptions {
    @ServerOptions.Option(name="label", required=true)
    public String label = null;
    @ServerOptions.Option(name="class_name", required=true)
    public String className = null;
    @ServerOptions.Option(name="parameter", required=false)
    public String parameter = null;
}
