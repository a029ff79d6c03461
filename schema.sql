-- The hits "database" of ModuleScanner: database modulescanner, with the tables of the
-- prefix humanmouse18_human (<prefix>__hits, <prefix>__matrix and <prefix>__seq).
CREATE DATABASE IF NOT EXISTS modulescanner;
USE modulescanner;

-- One row a motif hit: the region (gene) it lies in, its position, score, strand and matrix code.
CREATE TABLE IF NOT EXISTS humanmouse18_human__hits (
  gene VARCHAR(255) NOT NULL,
  startpos INT NOT NULL,
  endpos INT NOT NULL,
  score FLOAT NOT NULL,
  strand CHAR(1) NOT NULL,
  matrix INT NOT NULL,
  INDEX (matrix),
  INDEX (gene)
);

-- The name of each matrix code, e.g. 101 and V$AP1_Q2.
CREATE TABLE IF NOT EXISTS humanmouse18_human__matrix (
  code INT NOT NULL PRIMARY KEY,
  name VARCHAR(255) NOT NULL
);

-- The sequence of each region.
CREATE TABLE IF NOT EXISTS humanmouse18_human__seq (
  gene VARCHAR(255) NOT NULL PRIMARY KEY,
  sequence TEXT NOT NULL
);
