/*
 * Gives each test a new Game in its own JUnit temporary directory, and closes that Game after the
 * test.
 */
package com.bravefen;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

abstract class GameTest {
    @TempDir
    Path dir;
    Game game;

    @BeforeEach
    void startGame() {
        game = new Game(dir);
    }

    @AfterEach
    void stopGame() {
        game.close();
    }
}
