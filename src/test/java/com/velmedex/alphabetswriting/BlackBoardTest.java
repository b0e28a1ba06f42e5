package com.velmedex.alphabetswriting;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlackBoardTest {

	@Test
	public void opensWithItsBoard() {
		BlackBoard activity = Robolectric.buildActivity(BlackBoard.class).setup().get();
		MyCustomView board = (MyCustomView) activity.findViewById(R.id.gameView1);
		assertTrue(board.getWidth() > 0 && board.getHeight() > 0);
	}
}
