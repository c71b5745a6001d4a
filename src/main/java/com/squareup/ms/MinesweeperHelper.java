/*
 * Relays opaque frames between the Minesweeper component and the server, and keeps the sealed
 * ticket held by MinesweeperTicket current. passDataToServer attaches the saved ticket when it has
 * ciphertext and sends the frame. From the reply, it stores any new ticket with its lifetime moved
 * onto the local clock, then feeds any reply frame back through passDataToMinesweeper. Failures
 * are logged only. The logger callbacks turn Minesweeper events and initialization failures into
 * crash breadcrumbs and remote warnings.
 */
package com.squareup.ms;

import com.squareup.analytics.Analytics;
import com.squareup.analytics.RegisterErrorName;
import com.squareup.crash.Breadcrumb;
import com.squareup.dagger.AppScope;
import com.squareup.dagger.SingleIn;
import com.squareup.logging.RemoteLog;
import com.squareup.protos.client.flipper.GetTicketRequest;
import com.squareup.protos.client.flipper.SealedTicket;
import com.squareup.protos.logging.events.minesweeper.AndroidMinesweeperError;
import com.squareup.receiving.SuccessOrFailureLogger;
import com.squareup.util.Clock;
import com.squareup.util.Logs;

import javax.inject.Inject;

import shadow.okio.ByteString;

@SingleIn(AppScope.class)
public class MinesweeperHelper implements Minesweeper.DataListener,
    Minesweeper.MinesweeperLogger {

  private final MinesweeperService minesweeperService;
  private final MinesweeperTicket minesweeperTicket;
  private final Analytics analytics;
  private final Clock clock;

  @Inject
  public MinesweeperHelper(MinesweeperService minesweeperService,
      MinesweeperTicket minesweeperTicket, Analytics analytics, Clock clock) {
    this.minesweeperService = minesweeperService;
    this.minesweeperTicket = minesweeperTicket;
    this.analytics = analytics;
    this.clock = clock;
  }

  @Override
  public void passDataToServer(byte[] data, final Minesweeper minesweeper) {
    GetTicketRequest.Builder request = new GetTicketRequest.Builder()
        .ms_frame(ByteString.of(data));
    // With no saved ticket, the request goes out without current_ticket. A saved ticket lacking
    // ciphertext is reported as invalid and also left off.
    SealedTicket msTicket = minesweeperTicket.getTicket();

    if (msTicket != null) {
      if (msTicket.ciphertext == null) {
        analytics.logError(RegisterErrorName.FLIPPER_INVALID_SAVED_TICKET);
      } else {
        request.current_ticket(msTicket);
      }
    }

    // The reply is handled later in the subscribe callback, so this method returns before any
    // response arrives.
    minesweeperService.sendMinesweeperFrame(request.build()).successOrFailure()
        .subscribe(successOrFailure -> {
          successOrFailure.handle(response -> {
                if (response.new_ticket != null) {
                  // Re-base the ticket's lifetime on the local clock.
                  long ticketDuration = response.new_ticket.expiration
                      - response.new_ticket.creation;
                  // For example, a server ticket with creation 1000 and expiration 61000 lasts
                  // 60000 ms. With local now at 500000, the stored ticket runs from 500000 to
                  // 560000, so its expiry is measured on the device clock whatever the server's
                  // clock says.
                  long now = clock.getCurrentTimeMillis();
                  SealedTicket ticket = new SealedTicket.Builder().creation(now)
                      .expiration(now + ticketDuration).ciphertext(response.new_ticket.ciphertext)
                      .key_index(response.new_ticket.key_index).build();
                  minesweeperTicket.setTicket(ticket);
                }

                // A reply with no ms_frame ends this exchange; nothing is passed back to the
                // Minesweeper component.
                if (response.ms_frame != null) {
                  minesweeper.passDataToMinesweeper(response.ms_frame.toByteArray());
                }
              }, failure -> {
            // On failure the frame is dropped after logging under the "PassData" tag. Nothing is
            // retried, and minesweeper is not called.
            SuccessOrFailureLogger.logFailure(failure, "PassData");
          }
          );
        });
  }

  @Override
  public void logMinesweeperEvent(String event) {
    Breadcrumb.drop("MINESWEEPER - " + event);
  }

  @Override public void onMinesweeperFailureToInitialize(AndroidMinesweeperError.ErrorType errorType,
      Throwable throwable) {
    // The message combines the error type with the full stack trace. It is then both left as a
    // breadcrumb and sent as a remote warning carrying the throwable.
    String message = String.format("Minesweeper error: %s\n%s", errorType,
        Logs.getStackTraceString(throwable));
    Breadcrumb.drop("MINESWEEPER - " + message);
    RemoteLog.w(throwable, message);
  }
}
