CREATE EXTENSION IF NOT EXISTS pgstattuple;
CREATE TABLE IF NOT EXISTS "Object" ("Id" text PRIMARY KEY, "ExternalId" text);
CREATE TABLE IF NOT EXISTS "Point" ("Id" text PRIMARY KEY, "ObjectId" text, "DirectorId" text,
  "Created" timestamp, "Status" integer, "ParentId" text, "Version" integer);
CREATE TABLE IF NOT EXISTS "PointAttribute" ("PointId" text, "Name" text, "Value" text,
  PRIMARY KEY ("PointId", "Name"));
CREATE TABLE IF NOT EXISTS "File" ("FileId" text PRIMARY KEY, "Content" bytea);
