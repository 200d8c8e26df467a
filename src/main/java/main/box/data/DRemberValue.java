/*
 * Static game values: the player's flower count and the game's name.
 */
package main.box.data;

public class DRemberValue {
	public static int Folwers;//玩家的鲜花
	public static String gameName;
}
