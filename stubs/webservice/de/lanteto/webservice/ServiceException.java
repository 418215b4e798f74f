// Stand-in for the app's web service, used by ./run and the tests: an error answer of a command,
// sent as {"error":{"code":<code>,"text":"<German text>"}}.
package de.lanteto.webservice;

final class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    final int code;

    ServiceException(int code, String text) {
        super(text);
        this.code = code;
    }
}
