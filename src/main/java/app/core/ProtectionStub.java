package app.core;

final class ProtectionStub extends ProtectionBase {
}
