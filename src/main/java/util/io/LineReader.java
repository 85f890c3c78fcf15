package util.io;

import java.io.BufferedReader;
import java.io.IOException;

public class LineReader {

  private final BufferedReader reader;

  private final boolean rawMode;

  public LineReader(BufferedReader reader, boolean rawMode) {
    this.reader = reader;
    this.rawMode = rawMode;
  }

  // Reads up to the next '\n' or end of stream; returns null when nothing was read.
  private String readRawLine() throws IOException {
    StringBuilder sb = new StringBuilder(1024);
    int i;
    while ((i = reader.read()) > -1 && i != '\n') {
      sb.append((char) i);
    }
    // An empty line also yields null, so callers cannot tell it from end of stream. A trailing
    // '\r' stays in the result.
    return (sb.length() > 0) ? sb.toString() : null;
  }

  public String readLine() throws IOException {
    return ( rawMode ?  readRawLine() : reader.readLine() );
  }

}
