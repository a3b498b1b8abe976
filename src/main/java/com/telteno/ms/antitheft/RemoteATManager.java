package com.telteno.ms.antitheft;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the live command of each stored request: it creates the command for the request's type,
 * and releases it once the request has left the database.
 */
final class RemoteATManager {
  final Map<Long, ATCommand> commands = new ConcurrentHashMap<Long, ATCommand>();

  boolean hasCommand(long id) {
    return commands.containsKey(id);
  }

  /** Creates and runs the command of a stored request; an unknown type drops the request. */
  void start(long id, String lockKey) {
    RemoteATDatabase.Request stored = RemoteATDatabase.getInstance().getRequest(id);
    if (stored == null) {
      return;
    }
    ATCommandRequest request = new ATCommandRequest(id, stored.type, stored.adminId, stored.replyTo,
        stored.extra, lockKey != null ? lockKey : "");
    ATCommand command = create(request);
    if (command == null) {
      RemoteATDatabase.getInstance().removeRequest(id);
      return;
    }
    commands.put(id, command);
    command.start();
  }

  private static ATCommand create(ATCommandRequest request) {
    MobileSecurityApplication app = MobileSecurityApplication.getInstance();
    switch (request.type) {
      case 1:
        return new LockCommand(request, true);
      case 2:
        return new WipeCommand(app, request);
      case 3:
        return new AlarmCommand(request);
      case 4:
        return new LocateCommand(request);
      case 5:
        return new ResetCommand(request);
      case 6:
        return new AlarmOffCommand(request);
      case 8:
        return new LockCommand(request, false);
      default:
        return null;
    }
  }

  /** A request changed: once it is no longer stored, its command is released. */
  void update(long id) {
    if (RemoteATDatabase.getInstance().isPending(id)) {
      return;
    }
    final ATCommand command = commands.remove(id);
    if (command != null) {
      // Released on its own thread: a wipe waits there for the anti-virus service to connect,
      // which is reported on the main thread.
      new Thread(new Runnable() {
        @Override
        public void run() {
          command.releaseResources(false);
        }
      }, "ATRelease").start();
    }
  }

  void shutdown() {
    for (Long id : new ArrayList<Long>(commands.keySet())) {
      ATCommand command = commands.remove(id);
      if (command != null) {
        command.releaseResources(true);
      }
    }
  }
}
