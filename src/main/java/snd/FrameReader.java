/*
 * Fixed-size frames read into a caller's buffer, with seeking and a sample position.
 */
package snd;

interface FrameReader {

    boolean ReadFrame(byte[] gd);

    void Seek(int pos);

    int GetPositionSample();
}
