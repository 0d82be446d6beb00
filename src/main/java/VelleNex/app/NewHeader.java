/*
 * Turns a raw file of big-endian 16-bit samples into a PCM wave file with a 44-byte header.
 * AttachWaveHeader fills a WaveHeader and writes its fields in file order, using IntegerToByte and
 * ShortToByte for little-endian encoding. It then streams the input in 100000-byte chunks plus one
 * shorter tail. Each sample has its two bytes swapped, and its four copies form two stereo frames
 * with equal left and right values.
 */
package VelleNex.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Writes raw big-endian 16-bit samples as a 16-bit stereo 44,100 Hz
 * wave file, repeating each sample four times.
 */
public class NewHeader {	
	static public void AttachWaveHeader(String inputFilePath, String outputFilePath) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try{
			File file = new File(inputFilePath);
			int inputSize = (int)file.length();
			// Each 2-byte input sample becomes 8 output bytes, so a 1000-byte input yields 4000
			// data bytes and a RIFF size of 4036.
			int outputSize = inputSize * 4;
			WaveHeader waveHeader = null;
			
			fis = new FileInputStream(file);
			file = new File(outputFilePath);
			
			fos = new FileOutputStream(file);
			waveHeader = new WaveHeader();
			
			fos.write(waveHeader.parentChunkID);
			// 36 counts the bytes after this size field and before the samples: 4 for WAVE, 24 for
			// the fmt chunk and 8 for the data chunk header.
			waveHeader.parentChunkFileSize = outputSize + 36;
			fos.write(IntegerToByte(waveHeader.parentChunkFileSize));
			fos.write(waveHeader.parentChunkFormat);
			fos.write(waveHeader.childChunkID);
			
			waveHeader.nChildChunkSize = 16;
			fos.write(IntegerToByte(waveHeader.nChildChunkSize));
			
			waveHeader.usAudioFormat = 1;
			fos.write(ShortToByte(waveHeader.usAudioFormat));
			
			waveHeader.usChannelNumber = 2;
			fos.write(ShortToByte(waveHeader.usChannelNumber));
			
			waveHeader.nSamplingRate = 44100;
			fos.write(IntegerToByte(waveHeader.nSamplingRate));
			
			// 44100 frames times 2 channels times 2 bytes gives 176400, which IntegerToByte writes
			// as 10 B1 02 00.
			waveHeader.nAvgBytesPerSec = waveHeader.nSamplingRate 
					* waveHeader.usChannelNumber * 2;
			fos.write(IntegerToByte(waveHeader.nAvgBytesPerSec));
			
			waveHeader.usBytesPerSample = (short) (waveHeader.usChannelNumber * 2);
			fos.write(ShortToByte(waveHeader.usBytesPerSample));
			
			waveHeader.usBitsPerSample = 16;
			fos.write(ShortToByte(waveHeader.usBitsPerSample));
			
			fos.write(waveHeader.dataChunkID);
			waveHeader.nDataSize = outputSize;
			fos.write(IntegerToByte(waveHeader.nDataSize));
			
			final int CHUNKSIZE = 100000;
			byte[] swapbyte = new byte[2];
			byte[] read = new byte[CHUNKSIZE];
			byte[] write = new byte[CHUNKSIZE * 4];
			int i, w = 0;	

			// The test is strictly greater than, so an input of exactly 100000 bytes skips this
			// loop and goes through the tail path below.
			while (inputSize > CHUNKSIZE) {
				fis.read(read);
				
				for(i=0; i<CHUNKSIZE; i+=2) {
					swapbyte[0] = read[i];
					swapbyte[1] = read[i + 1];
					read[i] = swapbyte[1];
					read[i + 1] = swapbyte[0];
				}
				
				w = 0;
				for(i=0; i<write.length; i+=8) {
					write[i] = read[w];
					write[i+1] = read[w+1];
					write[i+2] = read[w];
					write[i+3] = read[w+1];
					write[i+4] = read[w];
					write[i+5] = read[w+1];
					write[i+6] = read[w];
					write[i+7] = read[w+1];					
					w += 2;
				}

				fos.write(write);
				inputSize -= CHUNKSIZE;
			}
			
			// For a 250000-byte input the loop runs with 250000 and then 150000 bytes remaining,
			// and the last 50000 bytes produce 200000 output bytes here.
			int temp = inputSize * 4;
			byte[] read2 = new byte[inputSize];
			byte[] write2 = new byte[CHUNKSIZE * 4];
			
			fis.read(read2);
			
			for(i=0; i<read2.length; i+=2) {
				swapbyte[0] = read2[i];
				swapbyte[1] = read2[i + 1];
				read2[i] = swapbyte[1];
				read2[i + 1] = swapbyte[0];
			}
			
			w = 0;
			for(i=0; i<temp; i+=8) {
				write2[i] = read2[w];
				write2[i+1] = read2[w+1];
				write2[i+2] = read2[w];
				write2[i+3] = read2[w+1];
				write2[i+4] = read2[w];
				write2[i+5] = read2[w+1];
				write2[i+6] = read2[w];
				write2[i+7] = read2[w+1];					
				w += 2;
			}
			
			fos.write(write2, 0, temp);
			
			fos.close();
			fis.close();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Closes both streams even when an exception was printed, and ignores any error from
			// closing.
			try { if (fos != null) fos.close(); } catch (Exception ex) { }
			try { if (fis != null) fis.close(); } catch (Exception ex) { }
		}		
	}
	
	public static byte[] IntegerToByte(int in) {
		byte[] byre = new byte[4];
			// Least significant byte first, as the RIFF header requires; each mask and shift
			// leaves the wanted byte in the low eight bits that the cast keeps.
			byre[0] = (byte)(in & 0xff);
			byre[1] = (byte)((in & 0xff00) >> 8);
			byre[2] = (byte)((in & 0xff0000) >> 16);
			byre[3] = (byte)((in & 0xff000000) >> 24);
		return byre;		
	}
	
	public static byte[] ShortToByte(short in) {
		byte[] byre = new byte[2];	
			byre[0] = (byte)(in & 0xff);
			byre[1] = (byte)((in & 0xff00) >> 8);
		return byre;
	}
}
