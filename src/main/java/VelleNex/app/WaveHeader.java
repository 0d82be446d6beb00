/*
 * Holds the fields of a PCM wave header in the order NewHeader writes them. The constructor fills
 * the four-character RIFF, WAVE, fmt and data tags, and every numeric field starts at 0 until the
 * writer sets it.
 */
package VelleNex.app;

class WaveHeader {
	byte[] parentChunkID = new byte[4];
	int parentChunkFileSize;
	byte[] parentChunkFormat = new byte[4];
	byte[] childChunkID = new byte[4];
	int nChildChunkSize;
	short usAudioFormat;
	short usChannelNumber;
	int nSamplingRate;
	int nAvgBytesPerSec;
	short usBytesPerSample;
	short usBitsPerSample;
	byte[] dataChunkID = new byte[4];
	int nDataSize;
	public WaveHeader() {
		parentChunkID[0] = 'R';
		parentChunkID[1] = 'I';
		parentChunkID[2] = 'F';
		parentChunkID[3] = 'F';
		parentChunkFormat[0] = 'W';
		parentChunkFormat[1] = 'A';
		parentChunkFormat[2] = 'V';
		parentChunkFormat[3] = 'E';
		childChunkID[0] = 'f';
		childChunkID[1] = 'm';
		childChunkID[2] = 't';
		childChunkID[3] = ' ';				
		dataChunkID[0] = 'd';
		dataChunkID[1] = 'a';
		dataChunkID[2] = 't';
		dataChunkID[3] = 'a';		

	}
}
