package com.telteno.ms.antitheft;

/**
 * Silences a ringing alarm (type 6, sent when the user touches the silencer screen or unlocks).
 * It sends no reply of its own.
 */
final class AlarmOffCommand extends ATCommand {

  AlarmOffCommand(ATCommandRequest request) {
    super(request);
  }

  @Override
  void execute() {
    AlarmCommand.silence("reset".equals(request.text));
    onExecuted();
  }
}
